/*
 * Checks how BossBarConfig reads a boss bar section. The first test calls fromConfig directly and
 * compares enabled, title, color, style and radius as one list, showing the fallbacks without a
 * running plug-in. The second starts a server and checks that global defaults in config.yml fill
 * what a mob's section leaves out.
 */
package org.bralevan.boss;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.kyori.adventure.bossbar.BossBar.Color;
import net.kyori.adventure.bossbar.BossBar.Overlay;

import org.bralevan.StandinTest;
import org.junit.jupiter.api.Test;

class BossBarConfigTest extends StandinTest {

    private static List<Object> bar(String text) {
        // Null text passes a null section, which gives the same defaults as an empty map.
        BossBarConfig c = BossBarConfig.fromConfig(text == null ? null : yaml(text));
        return List.of(c.isEnabled(), c.getTitle(), c.getColor(), c.getStyle(), c.getRadius());
    }

    @Test
    void badOrLegacyValuesFallBackWithoutAPlugin() {
        assertEquals(List.of(false, "<red>%name%", Color.RED, Overlay.PROGRESS, 30), bar(null));
        assertEquals(List.of(false, "<red>%name%", Color.RED, Overlay.PROGRESS, 30), bar("{}"));
        // The titles BOSS, '<RED>boss' and a blank one all fall back to "<red>%name%". Color and
        // style are trimmed and read case-insensitively, segmented_6 maps to NOTCHED_6, unknown
        // values fall back, and a radius of 0 or below becomes 1.
        assertEquals(List.of(true, "<red>%name%", Color.BLUE, Overlay.NOTCHED_6, 1),
                bar("{enabled: true, title: BOSS, color: ' blue ', style: segmented_6, radius: -5}"));
        assertEquals(List.of(false, "<red>%name%", Color.RED, Overlay.PROGRESS, 1),
                bar("{title: '<RED>boss', color: NOPE, style: WEIRD, radius: 0}"));
        assertEquals(List.of(false, "<red>%name%", Color.PURPLE, Overlay.PROGRESS, 50),
                bar("{title: '  ', color: purple, style: SOLID, radius: 50}"));
        assertEquals(List.of(false, "<gold>%name% Boss", Color.RED, Overlay.NOTCHED_20, 30),
                bar("{title: '<gold>%name% Boss', style: ' notched_20 '}"));
        assertEquals(Overlay.PROGRESS, BossBarConfig.parseStyle(null));
    }

    @Test
    void globalDefaultsFillWhatTheMobLeavesOut() throws Exception {
        start("paper", List.of(), "config.yml",
                "vanilla-mobs-leveling: {enabled: false}\nbossbar: {default-color: GREEN, default-style: SEGMENTED_10, default-radius: 0}\n",
                "mobs/bosses/b.yml", "id: b\ntype: ZOMBIE\nboss: true\nbossbar: {enabled: true}\n",
                "mobs/bosses/c.yml", "id: c\ntype: ZOMBIE\nboss: true\nbossbar: {enabled: true, color: YELLOW, radius: 40}\n");
        run("join Near", "join Edge", "join Far", "tp Edge 1.3 64 0.5", "tp Far 3.5 64 0.5", "as Near axomobs spawn boss b 1", "tick 10");
        // Global radius 0 is floored to 1: seen 0.8 blocks away, not 3 blocks away.
        has(run("bars Edge", "bars Far"), "[bars] Edge: b 100% GREEN NOTCHED_10", "[bars] Far sees no boss bars");
        run("axomobs kill all", "as Near axomobs spawn boss c 1", "tick 10");
        // Boss c sets its own color and a radius of 40, so Far now sees it, while the style still
        // comes from the global default.
        has(run("bars Far"), "[bars] Far: c 100% YELLOW NOTCHED_10");
    }
}
