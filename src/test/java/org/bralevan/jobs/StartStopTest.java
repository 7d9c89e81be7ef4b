/*
 * Starts the plug-in on each of the three platforms and checks that the first start writes the
 * default config, language, menu, mob, boss and generator files and logs its load counts. It then
 * checks that a restart disables and loads again, and that stop logs the disable message.
 */
package org.bralevan.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class StartStopTest extends JobTest {

    @ParameterizedTest
    @ValueSource(strings = {"paper", "spigot", "folia"})
    void enablesWritesDefaultsRestartsAndStops(String platform) {
        start(platform);
        for (String file : new String[] {"config.yml", "lang/es_ES.yml", "lang/en_US.yml", "menus/main.yml",
                "mobs/mobs/infernal_zombie.yml", "mobs/bosses/undead_king.yml", "generators/example.yml"}) {
            assertTrue(data(file).isFile(), file);
        }
        has(out(), "Loaded 2 mobs and 1 bosses.", "Loaded 2 generators.", "Loaded 8 menus.",
                "La carga del plugin se realizo correctamente.");

        has(run("restart"), "AxoMobs disabled.", "Loaded 2 mobs and 1 bosses.", "La carga del plugin se realizo correctamente.");
        has(run("axomobs list"), "- undead_king (WITHER_SKELETON) [BOSS]");
        // Exactly two success lines are expected in all, one from the first start and one from the
        // restart.
        assertEquals(2, count(out(), "La carga del plugin"));

        has(run("stop"), "AxoMobs disabled.", "Server stopped.");
    }
}
