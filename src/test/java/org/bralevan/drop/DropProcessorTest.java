/*
 * Tests DropProcessor. The first test calls processDrops directly with no plug-in and no killer,
 * and checks stack splitting, chance 0 and capped experience. The second starts a server and kills
 * a mob with and without a player. It checks that command drops run only with a killer and that a
 * provider item falls back to its saved material.
 */
package org.bralevan.drop;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import org.bralevan.StandinTest;
import org.bralevan.mob.MobDefinition;
import org.bralevan.mob.MobInstance;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class DropProcessorTest extends StandinTest {

    @Test
    void splitsIntoStacksRollsChanceAndCapsExperience() {
        MobDefinition def = MobDefinition.fromConfig(yaml("""
                id: m
                type: ZOMBIE
                drops:
                  - {item: COBBLESTONE, amount: 150}
                  - {item: ENDER_PEARL, amount: 20}
                  - {item: DIAMOND_SWORD, amount: 2, experience: 4}
                  - {item: EMERALD, amount: 5, chance: 0, experience: 100}
                  - {experience: 7, command: "give %player% diamond"}
                """), Logger.getAnonymousLogger());
        // No plug-in is needed: items and experience go into the event, and the %player% command is skipped
        // because there is no killer (dispatching it would need the plug-in).
        EntityDeathEvent event = new EntityDeathEvent(null, null, new ArrayList<>(), Integer.MAX_VALUE - 5);
        new DropProcessor(null).processDrops(new MobInstance(def, UUID.randomUUID(), 2), event, null);
        // 150 cobblestone splits into 64 + 64 + 22, and 20 ender pearls into 16 + 4 by their stack
        // size. The two swords drop as single stacks, and the emerald never drops at chance 0.
        assertEquals(List.of("COBBLESTONE x64", "COBBLESTONE x64", "COBBLESTONE x22", "ENDER_PEARL x16", "ENDER_PEARL x4",
                "DIAMOND_SWORD x1", "DIAMOND_SWORD x1"), event.getDrops().stream().map(DropProcessorTest::name).toList());
        assertEquals(Integer.MAX_VALUE, event.getDroppedExp());
    }

    private static String name(ItemStack item) {
        return item.getType() + " x" + item.getAmount();
    }

    @Test
    void commandsNeedAKillerAndMissingProvidersFallBackToTheSavedItem() throws Exception {
        start("paper", List.of(), "config.yml", "vanilla-mobs-leveling: {enabled: false}\n",
                "mobs/mobs/m.yml", """
                id: m
                type: ZOMBIE
                health: 5
                drops:
                  - command: "/axomobs spawn mob %mob% %level% %player%"
                  - {command: "axomobs list", chance: 0}
                  - item: {source: itemsadder, id: ruby, material: STONE}
                """);
        // The ticks let the spawn finish before id looks the zombie up.
        run("join Steve", "as Steve axomobs spawn m 3", "tick 2");
        // Damage without "by" leaves the death with no killer.
        String noKiller = run("damage " + id("ZOMBIE") + " 100", "tick 2");
        has(noKiller, "ZOMBIE died");
        lacks(noKiller, "[dispatch]");
        run("as Steve axomobs spawn m 3", "tick 2");
        String byPlayer = run("damage " + id("ZOMBIE") + " 100 by Steve", "tick 2");
        // The leading slash is dropped, and %mob%, %level% and %player% become m, 3 and Steve.
        has(byPlayer, "ZOMBIE died", "[dispatch] axomobs spawn mob m 3 Steve");
        // The chance-0 command is never dispatched, even with a killer.
        lacks(byPlayer, "[dispatch] axomobs list");
        // Without ItemsAdder the saved item drops; the unresolved reference is logged once.
        has(noKiller, "dropped 1 x STONE");
        has(byPlayer, "dropped 1 x STONE");
        // Two deaths give only one log line, so the unresolved reference is reported once.
        assertEquals(1, server.output().stream().filter(l -> l.contains("Cannot resolve drop item itemsadder:ruby")).count());
    }
}
