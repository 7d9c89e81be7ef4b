/*
 * Places, breaks and blasts generator spawner items. Placing an item whose generator still exists
 * installs a copy under a new id. Placing one after its generator was removed reinstalls it under
 * the same id. Breaking or exploding the block drops the item again and deletes the generator's
 * file and hologram.
 */
package org.bralevan.jobs;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class GeneratorItemTest extends JobTest {

    @Test
    void placingInstallsOrCopiesAndBreakingOrBlastingRemoves() throws Exception {
        start("paper");
        run("join Steve", "as Steve am generator create g1 elite_skeleton", "am generator give Steve g1", "tick 2");
        // g1 still exists, so this placement becomes g1_2.
        has(run("place Steve 3 64 3"), "[Steve] [AxoMobs] Generator g1_2 installed.");
        has(read("generators/g1_2.yml"), "mob: elite_skeleton", "x: 3.0");
        run("am generator give Steve g1", "am generator remove g1", "tick 2");
        has(run("place Steve -3 64 -3"), "Generator g1 installed.");
        has(read("generators/g1.yml"), "x: -3.0");
        // Each hologram is centred on its block at x.5 and z.5, 1.25 above the block's y of 64.
        has(run("tick 2", "entities"), "TEXT_DISPLAY at 3.5 65.25 3.5", "TEXT_DISPLAY at -2.5 65.25 -2.5");

        has(run("break Steve 3 64 3"), "dropped 1 x SPAWNER at 3.5 64.5 3.5 \"Generador: g1_2\"", "Generator g1_2 removed.");
        has(run("explode -3 64 -3 2"), "dropped 1 x SPAWNER at -2.5 64.5 -2.5 \"Generador: g1\"");
        assertFalse(data("generators/g1_2.yml").exists(), "g1_2");
        assertFalse(data("generators/g1.yml").exists(), "g1");
        lacks(run("am generator list"), "g1");
        lacks(run("tick 2", "entities"), "TEXT_DISPLAY");
    }
}
