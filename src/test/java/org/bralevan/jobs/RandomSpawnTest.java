/*
 * Turns on random spawning with a 20-tick interval, a cap of two mobs per player and a level fixed
 * at 4. On each platform it checks that exactly two pool mobs appear on the ground, at a bounded
 * horizontal distance from Steve.
 */
package org.bralevan.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class RandomSpawnTest extends JobTest {

    @ParameterizedTest
    @ValueSource(strings = {"paper", "spigot", "folia"})
    void poolMobsAppearOnGroundNearPlayersUpToTheCap(String platform) throws Exception {
        start(platform);
        edit("config.yml", "random-spawn:\n  enabled: false\n  interval: 600", "random-spawn:\n  enabled: true\n  interval: 20");
        edit("config.yml", "max-nearby-per-player: 3\n  min-level: 1\n  max-level: 10", "max-nearby-per-player: 2\n  min-level: 4\n  max-level: 4");
        run("join Steve", "tp Steve 20 64 -10");
        has(run("axomobs reload"), "Random spawn system started (interval: 20 ticks)");
        run("tick 300");

        // Only random spawns carry a LVL4 tag here, since both level bounds are 4.
        List<String> mobs = run("entities").lines().filter(l -> l.contains("\"LVL4 -> ")).toList();
        assertEquals(2, mobs.size(), mobs::toString);
        for (String mob : mobs) {
            assertTrue(mob.contains("Zombi Infernal") || mob.contains("Esqueleto de Élite"), mob);
            String[] at = mob.substring(mob.indexOf(" at ") + 4).split(" ");
            // Steve stands at (20, -10), so the offsets are x − 20 and z + 10.
            double d = Math.hypot(Double.parseDouble(at[0]) - 20, Double.parseDouble(at[2]) + 10);
            // Every mob must be between 23 and 49 blocks away and standing at y 64.
            assertTrue(d >= 23 && d <= 49 && at[1].equals("64"), mob);
        }
    }
}
