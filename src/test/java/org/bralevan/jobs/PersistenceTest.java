/*
 * Wounds a boss into its second phase, then unloads and reloads its chunk and restarts the server.
 * Each time it checks that the boss is tracked again with its health, phase name, a single tag and
 * its boss bar, and that the phase does not run a second time. A generator with max-nearby 1 is
 * also checked after the restart for an extra zombie.
 */
package org.bralevan.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PersistenceTest extends JobTest {

    @Test
    void mobsAreTrackedAgainAfterChunkReloadAndRestart() throws Exception {
        write("mobs/bosses/t14.yml", """
                id: t14_king
                type: WITHER_SKELETON
                name: Rey
                health: 100
                bossbar: {enabled: true, radius: 100, title: "%name%"}
                phases:
                  enabled: true
                  phase-2:
                    health-percent: 50
                    actions:
                      - {type: CHANGE_NAME, value: "Rey Caido"}
                      - {type: BROADCAST, value: "fase t14"}
                """);
        write("generators/g14.yml", "id: g14\nmob: infernal_zombie\nenabled: true\ninterval: 1\nmax-nearby: 1\nspawn-radius: 1\n"
                + "location: {world: world, x: 4.0, y: 64.0, z: 4.0}\n");
        start("paper");
        // Steve moves 40 blocks away, which is still inside the boss bar radius of 100.
        run("join Steve", "am spawn boss t14_king 3 Steve", "tp Steve 40 64 0", "tick 40");
        String king = newest("WITHER_SKELETON");
        // Level 3 gives 132.25 maximum health (100 × 1.15²). 80 damage leaves 52.25, about 40%,
        // which is under phase 2's 50%.
        run("damage " + king + " 80 by Steve", "tick 6");
        has(entity(1), "LVL3 -> Rey Caido <- 52HP");

        // Unloading takes the boss out of tracking and removes its bar.
        run("unload 0 0");
        lacks(run("entities"), "Rey Caido");
        has(run("bars Steve"), "no boss bars");
        run("load 0 0", "tick 6");
        has(entity(1), "health 52.25/132.25", "LVL3 -> Rey Caido <- 52HP");
        has(run("bars Steve"), "Steve: Rey Caido 40%");

        run("restart", "tick 100");
        String line = entity(1);
        has(line, "LVL3 -> Rey Caido <- 52HP");
        // The count must be exactly one, so the restart must not add a second name tag.
        assertEquals(1, count(line, " tag #"));
        has(run("bars Steve"), "Steve: Rey Caido 40%");
        assertEquals(1, run("entities").lines().filter(l -> l.contains("ZOMBIE") && l.contains("axomobs:generator")).count());
        run("damage " + king + " 10 by Steve", "tick 2");
        // Phase 2 already ran before the restart, so this hit adds no second broadcast.
        assertEquals(1, count(out(), "[broadcast] fase t14"));
    }
}
