/*
 * Walks Steve through the editor menus by slot clicks and chat input. He changes max health, moves
 * a helmet into the equipment editor, moves emeralds into the drops editor, creates a new mob and
 * opens a generator. Each change is checked in the saved YAML and, for equipment, also on the live
 * mob.
 */
package org.bralevan.jobs;

import org.junit.jupiter.api.Test;

class EditorTest extends JobTest {

    @Test
    void menusEditAndSaveMobsEquipmentDropsAndGenerators() throws Exception {
        start("paper");
        run("join Steve", "as Steve am spawn infernal_zombie 1", "give Steve DIAMOND_HELMET", "give Steve EMERALD 3");
        run("as Steve axomobs editor");
        has(run("inv Steve"), "Steve sees \"AxoMobs - Editor\"", "10: ZOMBIE_HEAD x1 \"Mobs\"");
        run("click Steve 10");
        has(run("inv Steve"), "\"AxoMobs - Mobs\"", "11: ZOMBIE_HEAD x1 \"Zombi Infernal\"");
        run("click Steve 11");
        has(run("inv Steve"), "\"Editar mob: infernal_zombie\"", "\"Vida máxima\" lore: Actual: 40");
        // Clicking a field asks for the new value in chat, and the next chat line sets it.
        has(run("click Steve 11"), "Escribe el nuevo valor de Vida Máxima");
        run("chat Steve 55");
        has(run("inv Steve"), "\"Vida máxima\" lore: Actual: 55");
        // Slot 44 saves, and the file then holds the value as the double 55.0.
        run("click Steve 44");
        has(read("mobs/mobs/infernal_zombie.yml"), "health: 55.0");

        // Shift-clicking Steve's helmet moves it into the equipment editor. Slot 49 then saves and
        // re-equips the live mob, which keeps its golden sword.
        run("as Steve am mob editor infernal_zombie", "click Steve 21", "click Steve 81 SHIFT_LEFT");
        has(run("click Steve 49", "tick 2"), "¡Equipamiento guardado exitosamente!");
        has(read("mobs/mobs/infernal_zombie.yml"), "material: DIAMOND_HELMET");
        has(entity(1), "equipment HEAD=DIAMOND_HELMET,HAND=GOLDEN_SWORD");

        run("as Steve am mob editor infernal_zombie", "click Steve 22", "click Steve 82 SHIFT_LEFT");
        has(run("inv Steve"), "3: EMERALD x3");
        // The drops editor writes its contents when the menu is closed.
        run("close Steve");
        has(read("mobs/mobs/infernal_zombie.yml"), "material: EMERALD");

        run("as Steve axomobs editor", "click Steve 14");
        // Slot 14 asks for an id in chat and writes a new definition file under that id.
        has(run("chat Steve t12_new"), "¡Nuevo Mob 't12_new' creado!");
        has(read("mobs/mobs/t12_new.yml"), "id: t12_new");
        run("as Steve axomobs editor", "click Steve 12");
        has(run("click Steve 10", "inv Steve"), "SPAWNER x1 \"Generador: example\" lore: Mob a generar");
    }
}
