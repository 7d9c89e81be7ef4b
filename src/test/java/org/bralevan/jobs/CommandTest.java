/*
 * Runs the command surface on Paper, Spigot and Folia: help, a permission refusal for Bob (who
 * joins with noperm), list, spawn, reload, kill and tab completion. Spigot answers with the
 * plug-in's own messages. On Paper and Folia, Brigadier rejects unknown or unpermitted input
 * itself, so the expected strings switch on the platform.
 */
package org.bralevan.jobs;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class CommandTest extends JobTest {

    @ParameterizedTest
    @ValueSource(strings = {"paper", "spigot", "folia"})
    void helpPermissionsReloadListKillAndCompletions(String platform) throws Exception {
        start(platform);
        boolean spigot = platform.equals("spigot");
        run("join Steve", "join Bob en_us noperm");
        has(run("axomobs"), "AxoMobs Commands:", "/axomobs kill all");
        String refused = run("as Bob axomobs list");
        has(refused, spigot ? "[Bob] No tienes permiso." : "[Bob] Unknown or incomplete command");
        lacks(refused, "infernal_zombie");
        // From the console, spawn needs the name of a connected player as its target.
        has(run("mob spawn infernal_zombie 2"), spigot ? "Especifica un jugador conectado." : "You must specify a player");
        has(run("am list"), "- infernal_zombie (ZOMBIE)", "- elite_skeleton (SKELETON)", "- undead_king (WITHER_SKELETON) [BOSS]");

        run("as Steve am spawn infernal_zombie 2", "tick 5");
        // The reload renames a mob that is already alive; its level-2 health, 40 × 1.12 = 44.8,
        // shows as 44.
        edit("mobs/mobs/infernal_zombie.yml", "<gold>Zombi <red>Infernal", "Zombi Recargado");
        has(run("axomobs reload"), "AxoMobs configuration reloaded.");
        run("tick 10");
        has(entity(1), "LVL2 -> Zombi Recargado <- 44HP");
        has(run("am kill all"), "Killed 1 mobs.");
        // Killing removes both the mob and its TEXT_DISPLAY name tag.
        lacks(run("tick 2", "entities"), "ZOMBIE", "TEXT_DISPLAY");

        has(run("tab Steve axomobs sp"), "[tab] spawn");
        has(run("tab Steve am spawn boss "), "[tab] undead_king");
        has(run("tab console am generator "), "[tab] give, list, remove");
        // Bob lacks permission, so no sub-commands are offered.
        has(run("tab Bob am "), "[tab] (none)");
        // An unknown sub-command gets the help from CommandManager; Paper's Brigadier tree answers with its parse error
        has(run("am nonsense"), spigot ? "AxoMobs Commands:" : "Unknown or incomplete command");
    }
}
