/*
 * Drives a test server on Paper through console commands. A player queues a level-5 mob spawn, and
 * the console queues a level-2 boss at that player. After some ticks the test checks the entities'
 * health, name tag, equipment and tags, the boss broadcast and the player's boss bar.
 */
package org.bralevan.jobs;

import org.junit.jupiter.api.Test;

class SpawnTest extends JobTest {

    @Test
    void spawnCommandMakesScaledEquippedTaggedMobsAndAnnouncedBosses() {
        start("paper");
        run("join Steve", "tp Steve 10 64 10");
        has(run("as Steve axomobs spawn mob infernal_zombie 5"), "Spawn queued for infernal_zombie at level 5.");
        run("tick 5");
        // 40 health * 1.12^4 at level 5
        has(entity(1), "ZOMBIE at 10 64 10 health 62.94/62.94", "LVL5 -> Zombi Infernal <- 62HP",
                "equipment HEAD=GOLDEN_HELMET,HAND=GOLDEN_SWORD", "axomobs:level");

        has(run("axomobs spawn boss undead_king 2 Steve", "tick 10"), "[broadcast] ¡Rey No Muerto ha despertado! (Nivel 2)");
        has(entity(3), "WITHER_SKELETON at 10 64 10 health 330/330", "LVL2 -> Rey No Muerto <- 330HP", "axomobs:boss");
        has(run("bars Steve"), "Rey No Muerto - 330/330 HP 100% RED NOTCHED_10");
    }
}
