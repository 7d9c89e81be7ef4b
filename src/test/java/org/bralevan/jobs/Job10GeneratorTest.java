package org.bralevan.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class Job10GeneratorTest extends JobTest {

    @Test
    void generatorCommandsTimedSpawnsAndWaves() throws Exception {
        write("generators/t10w.yml", """
                id: t10w
                mob: elite_skeleton
                enabled: true
                location: {world: world, x: 5.0, y: 64.0, z: 5.0}
                spawn-radius: 2
                hologram: {enabled: true, lines: ["W %wave%/%max_waves% left %mobs_remaining% %status%"]}
                wave-mode: true
                wave-reset-time: 3
                waves:
                  wave-1: {countdown: 2, delay-next: 2, mobs: [{id: elite_skeleton, amount: 1}]}
                  wave-2: {countdown: 2, delay-next: 2, mobs: [{id: infernal_zombie, amount: 1}]}
                """);
        start("paper");
        var activations = listen("AxoGeneratorActivateEvent", 1);
        var spawns = listen("AxoGeneratorSpawnEvent", 0);
        run("join Steve", "tp Steve -40 64 0");
        has(run("as Steve am generator create g1 infernal_zombie"), "Generator created.");
        has(read("generators/g1.yml"), "mob: infernal_zombie", "x: -40.0");
        edit("generators/g1.yml", "interval: 300\nspawn-radius: 5\nmax-nearby: 5", "interval: 2\nspawn-radius: 3\nmax-nearby: 1");
        run("am reload", "tick 30");
        has(run("entities"), "Próximo spawn:\n00:0");
        run("tick 200");
        assertEquals(1, run("entities").lines().filter(l -> l.contains("ZOMBIE") && l.contains("axomobs:generator")).count());
        assertEquals(1, spawns.size());
        assertFalse(activations.size() < 2);
        has(run("am generator list"), "g1", "t10w");
        run("am generator give Steve g1");
        has(run("inv Steve"), "SPAWNER x1 \"Generador: g1\"");
        has(run("am generator remove g1", "tick 2"), "Generator removed.");
        assertFalse(data("generators/g1.yml").exists());
        lacks(run("entities"), "Próximo spawn");

        run("tp Steve 0.5 64 0.5", "tick 40");
        has(run("entities"), "W 1/2 left 0 Próxima Ola en");
        run("tick 60");
        has(run("entities"), "W 1/2 left 1 Ola 1/2 en Progreso");
        run("damage " + newest("SKELETON") + " 1000 by Steve", "tick 30");
        has(run("entities"), "¡Ola 1 Completada!");
        run("tick 60");
        run("damage " + newest("ZOMBIE") + " 1000 by Steve", "tick 25");
        has(run("entities"), "W 2/2 left 0 ¡Mazmorra Completada!");
        has(run("tick 90", "entities"), "W 1/2 left 0 Próxima Ola en");
    }
}
