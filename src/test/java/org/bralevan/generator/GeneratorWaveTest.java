/*
 * Tests generator waves and holograms. The first test parses waves and definitions. The others
 * start a server with a generator whose single hologram line joins placeholders with "|", then
 * read that text from the entities listing to follow the generator over time. Two tests reach live
 * plug-in objects through reflection: one stops a generator in the middle of a wave, the other
 * moves a hologram before it appears.
 */
package org.bralevan.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bralevan.StandinTest;
import org.bukkit.Location;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;

class GeneratorWaveTest extends StandinTest {

    @Test
    void wavesKeepOnlyUsableMobsAndNumberByOrder() throws Exception {
        start("paper", List.of());
        GeneratorWave wave = GeneratorWave.fromConfig(4, yaml("""
                mobs:
                  - {id: ' a ', amount: '3', min-level: 2}
                  - {id: b, amount: x, max-level: '7'}
                  - {id: '  ', amount: 2}
                  - {amount: 2}
                  - {id: c, amount: 0}
                  - junk
                """));
        // Only a and b remain. The id is trimmed, the string "3" is read as a number, and a
        // non-numeric amount becomes 1. Blank or missing ids, amount 0 and non-map entries are
        // dropped, and unset levels are -1.
        assertEquals(List.of(new GeneratorWave.WaveMob("a", 3, 2, -1), new GeneratorWave.WaveMob("b", 1, -1, 7)), wave.getMobs());
        // The wave number is the one passed in. Countdown 10, delay-next 5 and no final boss are
        // the defaults.
        assertEquals(List.of(4, 10, 5, false), List.of(wave.getWaveNumber(), wave.getCountdownSeconds(), wave.getDelayNextSeconds(), wave.isFinalBoss()));
        // A wave with no usable mob is null, and so is a null section.
        assertNull(GeneratorWave.fromConfig(1, yaml("mobs: [{id: c, amount: -1}]")));
        assertNull(GeneratorWave.fromConfig(1, null));

        GeneratorDefinition def = GeneratorDefinition.fromConfig(yaml("""
                id: g
                location: {world: world, x: 1, y: 2, z: 3}
                waves:
                  first: {countdown: 2, mobs: [{id: a}]}
                  note: text
                  empty: {mobs: []}
                  last: {final-boss: true, mobs: [{id: b}]}
                """), null);
        // Numbers follow the entries' positions with a gap left by a skipped entry, so "last" gets
        // 3, not 2.
        assertEquals(List.of(1, 3), def.getWaves().stream().map(GeneratorWave::getWaveNumber).toList());
        // A definition with only a location gives null.
        assertNull(GeneratorDefinition.fromConfig(yaml("location: {world: world, x: 1, y: 2, z: 3}"), null));
    }

    /** Samples the hologram once a second until it shows the text; returns the distinct texts seen. */
    private List<String> until(String part, List<String> seen) {
        // Stops after 30 samples or once the newest text contains part. The i == 0 case forces one
        // sample even when the list already ends with that text.
        for (int i = 0; i < 30 && (i == 0 || !seen.get(seen.size() - 1).contains(part)); i++) {
            // "tick 19" plus the tick after each console line spaces the samples about one second
            // apart. The hologram stands above the generator at 0 63 5.
            String line = run("tick 19", "entities").lines().filter(l -> l.contains("TEXT_DISPLAY at 0.5 64.25 5.5")).findFirst().orElse("");
            String text = line.substring(line.indexOf("text \"") + 6, line.indexOf("\" data"));
            // Only changes are recorded, so the list holds each state once, in order.
            if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(text)) seen.add(text);
        }
        return seen;
    }

    /** Starts the server with the two-wave grunt dungeon "dng" at 0 63 5. */
    private void startDungeon() throws IOException {
        // The unknown mob "nobody" adds nothing, so wave 1 totals 2. spawn-radius 0 keeps spawns
        // at the generator.
        start("paper", List.of(), "config.yml", "vanilla-mobs-leveling: {enabled: false}\n",
                "mobs/mobs/grunt.yml", "id: grunt\ntype: ZOMBIE\nhealth: 4\n",
                "generators/dng.yml", """
                id: dng
                mob: grunt
                spawn-radius: 0
                location: {world: world, x: 0.0, y: 63.0, z: 5.0}
                hologram: {enabled: true, lines: ["%status%|%wave%/%max_waves%|%mobs_remaining%/%mobs_total%|%time%"]}
                wave-mode: true
                wave-reset-time: 3
                waves:
                  a: {countdown: 3, mobs: [{id: grunt, amount: 2}, {id: nobody, amount: 5}]}
                  b: {delay-next: 0, mobs: [{id: grunt, amount: 1}]}
                """);
    }

    @Test
    void waveModeRunsCountdownWavesClearingCompletionAndReset() throws Exception {
        startDungeon();
        List<String> seen = until("Esperando", new ArrayList<>());
        // With no player near, waiting again adds no new text.
        run("tick 60");
        assertEquals(List.of("Esperando Jugadores|1/2|0/0|00:00"), until("Esperando", seen));
        run("join Steve");
        // Steve's join starts the 3-second countdown and then wave 1.
        until("2/2|00:01", seen);
        run("axomobs kill all");
        // Clearing wave 1 shows a 5-second completion wait, the default delay-next, before wave 2.
        until("1/1|00:01", seen);
        // After the last wave Steve leaves, so the 3-second wave-reset-time ends in waiting at
        // wave 1/2.
        run("axomobs kill all", "tp Steve 100 64 100");
        until("Esperando", seen);
        assertEquals(List.of("Esperando Jugadores|1/2|0/0|00:00",
                "Próxima Ola en 3s|1/2|0/0|00:03", "Próxima Ola en 2s|1/2|0/0|00:02", "Próxima Ola en 1s|1/2|0/0|00:01",
                "Ola 1/2 en Progreso|1/2|0/0|00:01", "Ola 1/2 en Progreso|1/2|2/2|00:01",
                "¡Ola 1 Completada!|1/2|0/2|00:05", "¡Ola 1 Completada!|1/2|0/2|00:04", "¡Ola 1 Completada!|1/2|0/2|00:03",
                "¡Ola 1 Completada!|1/2|0/2|00:02", "¡Ola 1 Completada!|1/2|0/2|00:01",
                "Ola 2/2 en Progreso|2/2|0/0|00:01", "Ola 2/2 en Progreso|2/2|1/1|00:01",
                "¡Mazmorra Completada!|2/2|0/1|00:03", "¡Mazmorra Completada!|2/2|0/1|00:02", "¡Mazmorra Completada!|2/2|0/1|00:01",
                "Esperando Jugadores|1/2|0/0|00:00"), seen);
        // Nobody near any more: the generator stays waiting.
        run("tick 100");
        assertEquals("Esperando Jugadores|1/2|0/0|00:00", until("Esperando", new ArrayList<>()).get(0));
    }

    @Test
    void standardHologramShowsLevelsAndTimeToNextSpawn() throws Exception {
        String lines = "hologram: {enabled: true, lines: ['%id%|%mob_name%|%level%|%level_range%|%time%|%countdown%']}\n";
        start("paper", List.of(), "mobs/mobs/grunt.yml", "id: grunt\ntype: ZOMBIE\nname: <gold>Grunt\nlevel: {enabled: true, min: 3, max: 8}\n",
                "generators/a.yml", "id: a\nmob: grunt\ninterval: 75\nmin-level: 2\nmax-level: 6\nlocation: {world: world, x: 20, y: 63, z: 20}\n" + lines,
                "generators/b.yml", "id: b\nmob: grunt\ninterval: 3700\nmin-level: 4\nlocation: {world: world, x: 40, y: 63, z: 40}\n" + lines,
                "generators/c.yml", "id: c\nmob: ghost\nmax-level: 5\nlocation: {world: world, x: 60, y: 63, z: 60}\n" + lines);
        // a's 75-second interval shows 74 and 01:14, with its own 2 - 6 range in place of the
        // mob's 3 to 8. b shows 1:01:39 with an hour field and level 4. c names an unknown mob, so
        // its id ghost is shown with level 1.
        has(run("tick 40", "entities"), "text \"a|Grunt|2 - 6|2 - 6|01:14|74\"", "text \"b|Grunt|4|4|1:01:39|3699\"",
                "text \"c|ghost|1|1|04:59|299\"");
    }

    /** Calls a public method of a live plug-in object by name and argument count. */
    private static Object call(Object target, String name, Object... args) {
        // The first public method with a matching name and argument count is invoked, with no
        // check of the argument types.
        try {
            for (Method m : target.getClass().getMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) return m.invoke(target, args);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalArgumentException(name);
    }

    @Test
    void waveStoppedWithSpawnsQueuedClearsAfterRestart() throws Exception {
        startDungeon();
        // The running task is taken from getActiveTasks, keyed by the generator id.
        Object task = ((Map<?, ?>) call(call(server.plugin(), "getGeneratorManager"), "getActiveTasks")).get("dng");
        // The event class is loaded through the plug-in's class loader, since the test's own copy
        // would be a different class.
        Class<?> spawnEvent = Class.forName("org.bralevan.api.event.AxoGeneratorSpawnEvent", true, server.plugin().getClass().getClassLoader());
        List<Object> spawns = new ArrayList<>();
        // The first spawn of wave 1 stops the generator while the second is still queued.
        ((HandlerList) spawnEvent.getMethod("getHandlerList").invoke(null)).register(new HandlerList.Registration(
                new Listener() { }, server.plugin(), EventPriority.LOW, false, e -> {
                    // add always returns true, so only the first spawn event stops the task.
                    if (spawns.add(e) && spawns.size() == 1) call(task, "stop");
                }));
        run("join Steve", "tick 100");
        // Only one spawn ran: the second, still queued, did not run after stop.
        assertEquals(1, spawns.size());
        call(task, "start");
        // After the restart, the interrupted wave 1 counts as cleared and wave 2 runs.
        has(run("tick 200", "entities"), "text \"Ola 2/2 en Progreso|");
    }

    @Test
    void hologramMovedBeforeItSpawnsStandsAtTheDestination() throws Exception {
        start("paper", List.of());
        Object holograms = call(server.plugin(), "getHologramManager");
        // provider is private, so it is read through setAccessible.
        Field field = holograms.getClass().getDeclaredField("provider");
        field.setAccessible(true);
        Object provider = field.get(holograms);
        Object id = call(provider, "create", new Location(server.world(), 10.5, 65, 10.5), List.of(Component.text("moved")));
        call(provider, "teleport", id, new Location(server.world(), 30.5, 66, 30.5));
        // The teleport comes before the display exists, yet the display must appear at the
        // destination.
        has(run("tick 3", "entities"), "TEXT_DISPLAY at 30.5 66 30.5 text \"moved\"");
    }
}
