/*
 * Opens the mob, drop and generator editors for a joined player. Each case clicks an editor slot
 * and answers the chat prompt, then checks the reply the player got. At the end of each test it
 * reads the saved mob or generator file. After CANCELAR or an accepted answer, chat is plain
 * broadcast chat again.
 */
package org.bralevan.menu;

import java.util.List;

import org.bralevan.StandinTest;
import org.junit.jupiter.api.Test;

/** Chat edits reject bad numbers, ranges and ids and keep the last good value. */
class MenuManagerChatTest extends StandinTest {

    /** Clicks the editor slot, answers in chat; returns what the player was told. */
    private String answer(String slot, String message) {
        // The click comes first because it is what opens the chat prompt; the output of both
        // commands is returned as one string.
        return run("click Steve " + slot, "chat Steve " + message);
    }

    @Test
    void attributeLevelAndChanceEditsAreValidated() throws Exception {
        start("paper", List.of());
        run("join Steve", "as Steve axomobs mob editor infernal_zombie");
        // Health (slot 11) must be a finite number above 0: zero, negatives, text, NaN and
        // Infinity are all refused.
        for (String bad : List.of("0", "abc", "NaN", "-3", "Infinity")) has(answer("11", bad), "[Steve] Número inválido.");
        has(answer("11", "55.5"), "[Steve] Vida máxima actualizada a: 55.5");
        // Damage (slot 12) accepts 0 but refuses negatives.
        has(answer("12", "0"), "[Steve] Daño actualizado a: 0.0");
        has(answer("12", "-1"), "[Steve] Número inválido.");
        // The level range (slot 15) needs two numbers with min at least 1 and not above max. A
        // single number gets the format message, and a third number is ignored, so "5 5 9" sets 5
        // - 5.
        for (String bad : List.of("5 1", "0 3", "a b")) has(answer("15", bad), "[Steve] Números inválidos. Formato: 'min max'");
        has(answer("15", "7"), "[Steve] Formato inválido. Ejemplo: '1 20'");
        has(answer("15", "5 5 9"), "[Steve] Rango de nivel actualizado a: 5 - 5");
        // Spawn chance (slot 16) must lie within 0 to 100, and a trailing % is accepted.
        has(answer("16", "100.5"), "[Steve] Número inválido. Ejemplo: '15.0' o '0'");
        has(answer("16", "25%"), "[Steve] Probabilidad de spawn natural actualizada a: 25.0%");
        // After CANCELAR the prompt is gone, so the next chat line, 70, is broadcast as ordinary
        // chat.
        has(answer("11", "CANCELAR"), "[Steve] Edición cancelada.");
        has(run("chat Steve 70"), "[broadcast] <Steve> 70");
        // The file holds 55.5, 0.0, 5 - 5 and 25.0, exactly the accepted answers.
        has(read("mobs/mobs/infernal_zombie.yml"), "health: 55.5\ndamage: 0.0\n", "min: 5\n  max: 5\n", "spawn-chance: 25.0\n");
    }

    @Test
    void newIdsDropsAndGeneratorLevelsAreValidated() throws Exception {
        start("paper", List.of());
        // Slot 10 of the main editor leads to the new-mob screen, where slot 53 asks for the id;
        // each attempt reopens the editor.
        run("join Steve", "as Steve axomobs editor", "click Steve 10");
        has(answer("53", "bad/id"), "[Steve] ID inválido");
        run("as Steve axomobs editor", "click Steve 10");
        // An id of 65 characters is refused.
        has(answer("53", "a".repeat(65)), "[Steve] ID inválido");
        run("as Steve axomobs editor", "click Steve 10");
        // Ids are lower-cased before the duplicate check, so Infernal_Zombie collides with
        // infernal_zombie.
        has(answer("53", "Infernal_Zombie"), "[Steve] ¡Ya existe un mob con el ID: infernal_zombie!");
        run("as Steve axomobs editor", "click Steve 10");
        // The space turns into an underscore and the id is lower-cased: Fire Zombie becomes
        // fire_zombie.
        has(answer("53", "Fire Zombie"), "[Steve] ¡Nuevo Mob 'fire_zombie' creado!");

        // Slot 22 leads to the drop screen of the new mob, where 46 asks for "MATERIAL min max
        // chance" and 47 for experience.
        run("click Steve 22");
        // Refused in turn: min above max, a chance above 100, an amount of 4097 and an unknown
        // material.
        for (String bad : List.of("DIAMOND 5 1 50", "DIAMOND 1 3 150", "DIAMOND 1 4097 5", "NOPE 1 1 5")) {
            has(answer("46", bad), "[Steve] Formato inválido o material desconocido.");
        }
        // Too few fields get the example message instead of the generic one.
        has(answer("46", "DIAMOND 1"), "[Steve] Formato inválido. Ejemplo: 'DIAMOND 1 3 50.0'");
        // Material names are matched without regard to case.
        has(answer("46", "diamond 1 3 50"), "[Steve] ¡Drop de DIAMOND (50.0%) agregado exitosamente!");
        for (String bad : List.of("-5", "many")) has(answer("47", bad), "[Steve] Número de experiencia inválido.");
        has(answer("47", "12"), "[Steve] ¡Recompensa de 12 XP añadida!");
        // Right-click on a drop opens its settings: 13 edits the chance, 22 the amount.
        for (String bad : List.of("150", "-1", "x%")) has(run("click Steve 0 RIGHT") + answer("13", bad), "[Steve] Probabilidad inválida (0 a 100).");
        has(run("click Steve 0 RIGHT") + answer("13", "25%"), "[Steve] ¡Probabilidad de drop actualizada a 25.0%!");
        // Amounts above 4096, negatives and min above max are refused; a single number sets both
        // bounds, as the 7 - 7 reply shows.
        for (String bad : List.of("5 2", "4097", "-1")) has(run("click Steve 0 RIGHT") + answer("22", bad), "[Steve] Formato de cantidad inválido.");
        has(run("click Steve 0 RIGHT") + answer("22", "7"), "[Steve] ¡Cantidad de drop actualizada a 7 - 7!");
        has(read("mobs/mobs/fire_zombie.yml"), "material: DIAMOND", "min-amount: 7\n  max-amount: 7\n  chance: 25.0\n", "experience: 12");

        // Slot 12 of the main editor leads to generators, and slot 49 there starts a new one,
        // asking first for the id and then for the mob.
        run("close Steve", "as Steve axomobs editor", "click Steve 12");
        has(answer("49", "bad id!"), "[Steve] ID inválido.");
        run("as Steve axomobs editor", "click Steve 12", "click Steve 49");
        // The id example clashes with the default generator written at start-up.
        has(run("chat Steve example"), "[Steve] ¡Ya existe un generador con el ID: example!");
        run("as Steve axomobs editor", "click Steve 12", "click Steve 49");
        // "Gen One" becomes gen_one. The unknown mob is refused, but the prompt keeps waiting, so
        // the next line names an existing mob.
        has(run("chat Steve Gen One", "chat Steve nobody"), "[Steve] El mob 'nobody' no existe.");
        has(run("chat Steve infernal_zombie"), "[Steve] ¡Generador 'gen_one' creado exitosamente");
        // Right-clicking the new generator in slot 12 edits its level range: 0 and negatives are
        // refused, and so is min above max.
        for (String bad : List.of("0", "-2")) has(answer("12 RIGHT", bad), "[Steve] Número inválido. Ejemplo: '50' o '-1'");
        has(answer("12 RIGHT", "9 3"), "[Steve] Números inválidos.");
        has(answer("12 RIGHT", "4 9"), "[Steve] ¡Nivel del generador 'gen_one' actualizado a: 4 - 9!");
        has(read("generators/gen_one.yml"), "min-level: 4\nmax-level: 9\n");
    }
}
