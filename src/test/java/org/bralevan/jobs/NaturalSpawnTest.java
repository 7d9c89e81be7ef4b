/*
 * Spawns vanilla mobs to check three cases. A definition with spawn-chance 100 replaces a natural
 * husk, other mobs get a level from their distance to spawn, and spawner-egg spawns are left
 * alone.
 */
package org.bralevan.jobs;

import org.junit.jupiter.api.Test;

class NaturalSpawnTest extends JobTest {

    @Test
    void naturalSpawnsAreReplacedOrLevelled() throws Exception {
        write("mobs/mobs/t4.yml", "id: t4_brute\ntype: HUSK\nname: Desert Brute\nhealth: 30\n"
                + "level: {enabled: true, min: 3, max: 3}\nspawn-chance: 100\n");
        start("paper");
        edit("config.yml", "distance-scaling: false\n  blocks-per-level: 100", "distance-scaling: true\n  blocks-per-level: 10");
        run("axomobs reload");

        // The vanilla husk's spawn is cancelled, and t4_brute, fixed at level 3, appears in its
        // place.
        has(run("spawn husk 5 64 5"), "the HUSK spawn was cancelled");
        run("tick 5");
        has(entity(1), "HUSK at 5 64 5 health", "LVL3 -> Desert Brute <-");
        // 30 blocks from spawn at 10 blocks per level: level 4, cow health 10 * 1.12^3
        has(run("spawn cow 30.5 64 0.5"), "spawned #3 COW");
        run("tick 5");
        has(entity(3), "health 14.05/14.05", "LVL4 -> Cow <- 14HP", "axomobs:vanilla");
        // A SPAWNER_EGG spawn is not replaced by the brute.
        has(run("spawn husk 8 64 8 SPAWNER_EGG", "tick 5"), "spawned #5 HUSK");
        lacks(entity(5), "Desert Brute");
    }
}
