/*
 * Kills a boss whose drops are items, a command and experience, then checks the death broadcast
 * and that exactly one death event fired. It also checks that the boss bar, tag and tracking are
 * gone, and that a spider with vanilla drops enabled keeps them.
 */
package org.bralevan.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DeathTest extends JobTest {

    @Test
    void deathDropsBroadcastsFiresEventAndUntracks() throws Exception {
        write("mobs/bosses/t7.yml", """
                id: t7_boss
                type: ZOMBIE
                name: Tester
                health: 50
                bossbar: {enabled: true}
                death-broadcast: "Cayó %name%"
                drops:
                  - {item: ENDER_PEARL, amount: 20, chance: 100}
                  - {command: "give %player% diamond", chance: 100}
                  - {experience: 30}
                """);
        write("mobs/mobs/t7s.yml", "id: t7_spider\ntype: SPIDER\nvanilla-drops: true\ndrops: [{experience: 5}]\n");
        start("paper");
        var deaths = listen("AxoMobDeathEvent", 0);
        run("join Steve", "am spawn boss t7_boss 1 Steve", "tick 6");
        has(run("bars Steve"), "Tester");

        // Twenty ender pearls drop as 16 + 4 because a pearl stack holds 16. No ROTTEN_FLESH
        // appears because this definition leaves vanilla drops off.
        String death = run("damage #1 100 by Steve", "tick 2");
        has(death, "[world] dropped 16 x ENDER_PEARL", "[world] dropped 4 x ENDER_PEARL", "[world] dropped 30 xp",
                "[dispatch] give Steve diamond", "[broadcast] Cayó Tester");
        lacks(death, "ROTTEN_FLESH");
        assertEquals(1, deaths.size());
        has(run("bars Steve"), "no boss bars");
        lacks(run("entities"), "TEXT_DISPLAY", "ZOMBIE");
        // The dead boss is no longer tracked, so kill all finds nothing to kill.
        has(run("am kill all"), "Killed 0 mobs.");

        run("am spawn t7_spider 1 Steve", "tick 2");
        // With vanilla-drops: true, the spider's STRING drops alongside the experience.
        has(run("damage " + newest("SPIDER") + " 100 by Steve", "tick 2"), "dropped 1 x STRING", "dropped 10 xp");
    }
}
