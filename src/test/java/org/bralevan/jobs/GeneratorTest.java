/*
 * Creates a generator at Steve's position by command, shortens its interval and caps it at one
 * nearby mob. It then checks the countdown hologram, timed spawning, the cap surviving a reload,
 * the generator item and removal. The first activation event is cancelled; spawn events never are.
 */
package org.bralevan.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class GeneratorTest extends JobTest {

    @Test
    void generatorCommandsAndTimedSpawns() throws Exception {
        start("paper");
        var activations = listen("AxoGeneratorActivateEvent", 1);
        var spawns = listen("AxoGeneratorSpawnEvent", 0);
        run("join Steve", "tp Steve -40 64 0");
        has(run("as Steve am generator create g1 infernal_zombie"), "Generator created.");
        has(read("generators/g1.yml"), "mob: infernal_zombie", "x: -40.0");
        // With max-nearby 1, only one zombie can exist however long the clock runs.
        edit("generators/g1.yml", "interval: 300\nspawn-radius: 5\nmax-nearby: 5", "interval: 2\nspawn-radius: 3\nmax-nearby: 1");
        run("am reload", "tick 30");
        has(run("entities"), "Próximo spawn:\n00:0");
        run("tick 200");
        assertEquals(1, run("entities").lines().filter(l -> l.contains("ZOMBIE") && l.contains("axomobs:generator")).count());
        // A reload keeps the live mob counted toward max-nearby.
        run("am reload", "tick 200");
        assertEquals(1, run("entities").lines().filter(l -> l.contains("ZOMBIE") && l.contains("axomobs:generator")).count());
        assertEquals(1, spawns.size());
        // The first activation was cancelled, so at least one more activation had to follow to
        // produce the spawn.
        assertFalse(activations.size() < 2);
        has(run("am generator list"), "g1", "example");
        run("am generator give Steve g1");
        has(run("inv Steve"), "SPAWNER x1 \"Generador: g1\"");
        has(run("am generator remove g1", "tick 2"), "Generator removed.");
        assertFalse(data("generators/g1.yml").exists());
        lacks(run("entities"), "Próximo spawn");
    }
}
