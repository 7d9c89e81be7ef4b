/*
 * Spawns a boss with a boss bar and two health-threshold phases, then damages it step by step
 * while listening to damage and phase-change events. The first damage event and the first phase
 * event are cancelled. This shows that a cancelled hit leaves health alone and that a cancelled
 * phase change is tried again on the next hit.
 */
package org.bralevan.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CombatTest extends JobTest {

    @Test
    void damageRefreshesTagAndBarAndRunsEachPhaseOnce() throws Exception {
        write("mobs/bosses/t5.yml", """
                id: t5_guard
                type: ZOMBIE
                name: Guardian
                health: 100
                bossbar: {enabled: true, title: "%name% %health%/%max_health%"}
                phases:
                  enabled: true
                  phase-2:
                    health-percent: 75
                    actions:
                      - {type: BROADCAST, value: "fase dos de %name%"}
                      - {type: EFFECT, value: "speed:5:1"}
                  phase-3:
                    health-percent: 40
                    actions:
                      - {type: CHANGE_NAME, value: "Guardian Furioso"}
                      - {type: SPAWN_MINIONS, value: "elite_skeleton:1"}
                """);
        start("paper");
        // the tag then changes only when something refreshes it
        edit("config.yml", "display: 5", "display: 100000");
        run("am reload");
        var hits = listen("AxoMobDamageEvent", 1);
        var phases = listen("AxoBossPhaseChangeEvent", 1);
        run("join Steve", "as Steve am spawn boss t5_guard 1", "tick 5");

        // This first hit's event is the cancelled one, so health stays 100/100.
        run("damage #1 10 by Steve", "tick 2");
        has(entity(1), "health 100/100");
        // At 70/100 the 75% threshold of phase 2 is passed, but its event is the cancelled one, so
        // there is no broadcast yet.
        run("damage #1 30 by Steve", "tick 2");
        lacks(out(), "fase dos");
        // The next hit retries phase 2 and it runs, and the last hit brings health to 60. EFFECT
        // speed:5:1 shows as SPEED 2.
        run("damage #1 5 by Steve", "tick 2", "damage #1 5 by Steve", "tick 2");
        assertEquals(1, count(out(), "[broadcast] fase dos de Guardian"));
        has(entity(1), "health 60/100", "\"LVL1 -> Guardian <- 60HP\"", "SPEED 2");

        // 60 - 25 = 35, which is under 40%, so phase 3 renames the boss and spawns one skeleton.
        run("damage #1 25 by Steve", "tick 6");
        has(entity(1), "LVL1 -> Guardian Furioso <- 35HP");
        has(run("entities"), "SKELETON");
        has(run("bars Steve"), "Guardian Furioso 35/100");
        // There are five damage events (10, 30, 5, 5, 25) and three phase events, counting the
        // cancelled one.
        assertEquals(5, hits.size());
        assertEquals(3, phases.size());
    }
}
