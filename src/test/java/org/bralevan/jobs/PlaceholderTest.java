/*
 * Reads PlaceholderAPI values for the mob Steve is looking at and for a wave generator. Steve
 * stays at spawn with a level-4 infernal zombie three blocks away. Once he is moved off, the mob
 * placeholders come back empty.
 */
package org.bralevan.jobs;

import org.junit.jupiter.api.Test;

class PlaceholderTest extends JobTest {

    @Test
    void placeholdersDescribeTheMobLookedAtAndGeneratorWaves() throws Exception {
        write("generators/t15w.yml", """
                id: t15w
                mob: elite_skeleton
                enabled: true
                location: {world: world, x: 5.0, y: 64.0, z: 5.0}
                wave-mode: true
                waves:
                  wave-1: {countdown: 4, mobs: [{id: elite_skeleton, amount: 1}]}
                  wave-2: {countdown: 4, mobs: [{id: elite_skeleton, amount: 1}]}
                """);
        start("paper", "PlaceholderAPI");
        run("join Steve", "am spawn infernal_zombie 4 Steve", "tp #1 0.5 64 3.5", "tick 10");
        String name = run("papi Steve %axomobs_mob_name%");
        // Level 4 gives 40 × 1.12³ ≈ 56 health, shown as 56 of 56 at 100%.
        has(run("papi Steve %axomobs_mob_id%|%axomobs_mob_level%|%axomobs_mob_health%|%axomobs_mob_max_health%|"
                + "%axomobs_mob_health_percent%"), "[papi] infernal_zombie|4|56|56|100");
        run("damage #1 20 by Steve", "tick 10");
        // 20 damage leaves 36, and 36 / 56 is about 64%.
        has(run("papi Steve %axomobs_mob_health% %axomobs_mob_health_percent%"), "[papi] 36 64");
        run("tick 30");
        // wave-1 of 2 is still counting down, with none of its mobs out yet.
        has(run("papi Steve %axomobs_generator_t15w_wave%/%axomobs_generator_t15w_wave_total% "
                + "%axomobs_generator_t15w_wave_mobs_remaining% %axomobs_generator_t15w_countdown% %axomobs_generator_t15w_status%"),
                "[papi] 1/2 0 3 COUNTDOWN");
        run("tp Steve 0.5 64 -20", "tick 10");
        has(run("papi Steve [%axomobs_mob_name%]"), "[papi] []");
        // the mob's display name, as its definition writes it
        has(name, "[papi] <gold>Zombi <red>Infernal");
    }
}
