/*
 * Moves three leashed mobs 30 blocks from their spawn point and checks each leash action. It then
 * checks that the lifetime and combat-time limits remove mobs.
 */
package org.bralevan.jobs;

import org.junit.jupiter.api.Test;

class LeashTimeoutTest extends JobTest {

    @Test
    void leashActionsAndLifetimeAndCombatLimits() throws Exception {
        write("mobs/mobs/t8a.yml", "id: t8_tp\ntype: ZOMBIE\nleash-distance: 10\n");
        write("mobs/mobs/t8b.yml", "id: t8_pull\ntype: HUSK\nleash-distance: 10\nleash-action: PULL\n");
        write("mobs/mobs/t8c.yml", "id: t8_reset\ntype: SKELETON\nhealth: 40\nleash-distance: 10\nleash-action: RESET\n");
        write("mobs/mobs/t8d.yml", "id: t8_life\ntype: SPIDER\nmax-lifetime: 1\n");
        write("mobs/mobs/t8e.yml", "id: t8_fight\ntype: CAVE_SPIDER\nmax-combat-time: 1\n");
        start("paper");
        run("join Steve", "am spawn t8_tp 1 Steve", "am spawn t8_pull 1 Steve", "am spawn t8_reset 1 Steve", "tick 2");
        String tp = newest("ZOMBIE"), pull = newest("HUSK"), reset = newest("SKELETON");
        // Each mob is now 29.5 blocks out, beyond leash-distance 10. The skeleton is also damaged,
        // so that RESET can be seen to heal it.
        run("tp " + tp + " 30 64 0.5", "tp " + pull + " 30 64 0.5", "tp " + reset + " 30 64 0.5", "damage " + reset + " 15");
        run("tick 25");
        String all = run("entities");
        // The default action teleports the zombie back, and PULL leaves the husk in place with a
        // velocity pointing back toward spawn. RESET teleports the skeleton and restores it to
        // 40/40.
        has(all, "ZOMBIE at 0.5 64 0.5", "HUSK at 30 64 0.5", "SKELETON at 0.5 64 0.5 health 40/40");
        has(all.lines().filter(l -> l.contains("HUSK")).findFirst().orElse(""), "velocity -1.1 0.3 0");

        run("am spawn t8_life 1 Steve", "am spawn t8_fight 1 Steve", "tick 2");
        run("damage " + newest("CAVE_SPIDER") + " 1 by Steve");
        // Both spiders have limits of 1; the sleep lets more than a second of wall-clock time pass
        // before the ticks run.
        Thread.sleep(1200);
        String after = run("tick 25", "entities");
        lacks(after, "SPIDER");
        // The zombie has no limit and stays.
        has(after, "ZOMBIE at");
    }
}
