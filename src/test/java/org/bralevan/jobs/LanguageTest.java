/*
 * Checks that replies and menu labels follow each player's client language. The cases are the
 * Spanish and English texts, a French file written here with two keys, and a German client with no
 * file at all.
 */
package org.bralevan.jobs;

import org.junit.jupiter.api.Test;

class LanguageTest extends JobTest {

    @Test
    void messagesAndMenusFollowTheClientLanguageWithFallbacks() throws Exception {
        write("lang/fr_FR.yml", "command: {reload-success: \"Configuration rechargée.\"}\nmenu: {main: {mobs: \"Monstres\"}}\n");
        start("paper");
        has(out(), "Loaded 3 language files.");
        run("join Steve es_es", "join Juan en_us", "join Pierre fr_fr", "join Hans de_de");
        has(run("as Steve am reload"), "[Steve] Configuración de AxoMobs recargada.");
        has(run("as Juan am reload"), "[Juan] AxoMobs configuration reloaded.");
        // fr_FR holds reload-success, so Pierre gets the French reply.
        has(run("as Pierre am reload"), "[Pierre] Configuration rechargée.");
        // There is no de_DE file, so Hans gets the Spanish reply, the same one Steve gets.
        has(run("as Hans am reload"), "[Hans] Configuración de AxoMobs recargada.");

        run("as Steve axomobs editor", "as Juan axomobs editor", "as Pierre axomobs editor");
        has(run("inv Steve"), "\"Generadores\"");
        has(run("inv Juan"), "\"Generators\"", "\"Mobs\"");
        // fr_FR has the mobs entry; the rest falls back to en_US
        has(run("inv Pierre"), "\"Monstres\"", "\"Generators\"", "Click to open!");
    }
}
