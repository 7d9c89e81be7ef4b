/*
 * Starts a server with French and German language files and players joining with different client
 * locales. It then reads what the editor's main menu and the reload reply show each player. Later
 * steps rewrite config.yml to turn off client detection and then to a plain language string.
 */
package org.bralevan.config;

import java.util.List;

import org.bralevan.StandinTest;
import org.junit.jupiter.api.Test;

/** Each key is looked up in the player's language, then the fallbacks in order, then the default. */
class MessageManagerTest extends StandinTest {

    private String mainMenu(String player) {
        // Opens the editor, prints the inventory, then closes it, so the next call starts from a
        // closed menu.
        return run("as " + player + " axomobs editor", "inv " + player, "close " + player);
    }

    @Test
    void playerLanguageThenFallbacksThenDefault() throws Exception {
        String config = "language:\n  default: es_ES\n  fallbacks: [de_DE, en_US]\n";
        start("paper", List.of(), "config.yml", config,
                "lang/fr_FR.yml", "command: {reload-success: Rechargé}\nmenu: {main: {title: Titre FR}}\n",
                "lang/de_DE.yml", "menu: {main: {title: Titel DE, mobs: Mobs DE}}\n");
        run("join Pierre fr_fr", "join Marie fr_ca", "join Juan es_es", "join Ana en_us");
        // Pierre gets the title from fr_FR and the Mobs label from de_DE, the first fallback. The
        // lore comes from en_US, since neither French nor German defines it.
        has(mainMenu("Pierre"), "sees \"Titre FR\"", "10: ZOMBIE_HEAD x1 \"Mobs DE\" lore: Click to open!");
        // Marie's fr_ca client still gets the French title.
        has(mainMenu("Marie"), "sees \"Titre FR\"");
        // Juan's es_es keys all resolve without the fallbacks: no German label shows and the lore
        // is Spanish.
        has(mainMenu("Juan"), "sees \"AxoMobs - Editor\"", "10: ZOMBIE_HEAD x1 \"Mobs\" lore: ¡Clic para abrir!");
        has(mainMenu("Ana"), "10: ZOMBIE_HEAD x1 \"Mobs\" lore: Click to open!");
        has(run("as Pierre axomobs reload"), "[Pierre] Rechargé");
        has(run("as Ana axomobs reload"), "[Ana] AxoMobs configuration reloaded.");

        write("config.yml", config + "  auto-detect-client: false\n");
        // With auto-detect-client false, the client locale is ignored and every player gets the
        // default es_ES.
        has(run("as Ana axomobs reload"), "[Ana] Configuración de AxoMobs recargada.");
        has(mainMenu("Pierre"), "10: ZOMBIE_HEAD x1 \"Mobs\" lore: ¡Clic para abrir!");

        write("config.yml", "language: en_US\n");
        // After the plain "language: en_US", players get their own client languages again, and
        // keys French lacks now come from en_US.
        has(run("as Juan axomobs reload"), "[Juan] Configuración de AxoMobs recargada.");
        has(run("as Pierre axomobs reload"), "[Pierre] Rechargé");
        has(mainMenu("Pierre"), "10: ZOMBIE_HEAD x1 \"Mobs\" lore: Click to open!");
    }
}
