/*
 * Tests how mob stats are scaled by level. The pure formula gives base × factor^(level − 1), with
 * floors and a cap. LevelConfig checks its bounds. For one attribute, the factor comes from the
 * mob's own keys first, then the global default-scaling keys, then hard-coded fallbacks.
 */
package org.bralevan.level;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.logging.Logger;

import org.bralevan.StandinTest;
import org.bralevan.mob.MobDefinition;
import org.bukkit.attribute.Attribute;
import org.junit.jupiter.api.Test;

class LevelScalerTest extends StandinTest {

    @Test
    void scalesByFactorPowerWithFloorsAndOverflowCap() {
        // Level 3 applies the factor twice, 20 × 1.15² = 26.45, so level 1 returns the base
        // unchanged.
        assertEquals(26.45, LevelScaler.scale(20, 1.15, 3), 1e-9);
        assertEquals(20, LevelScaler.scale(20, 1.15, 1));
        // A level of zero or below also gives the base back untouched, whatever the factor.
        assertEquals(20, LevelScaler.scale(20, 3, 0));
        assertEquals(20, LevelScaler.scale(20, 3, -4));
        // A zero base stays 0 even though 1e300 to the 499th power is infinite in a double, so no
        // 0 × infinity NaN comes out.
        assertEquals(0, LevelScaler.scale(0, 1e300, 500));
        // 20 × 10^399 overflows a double, and the result is capped at Double.MAX_VALUE instead of
        // infinity.
        assertEquals(Double.MAX_VALUE, LevelScaler.scale(20, 10, 400));
        // A NaN base is passed through as NaN and is not capped.
        assertTrue(Double.isNaN(LevelScaler.scale(Double.NaN, 2, 3)));

        // A 0 bound is refused by the constructor, and a min above max (6 > 5) is refused when
        // read from config.
        assertThrows(IllegalArgumentException.class, () -> new LevelConfig(true, 0, 5));
        assertThrows(IllegalArgumentException.class, () -> LevelConfig.fromConfig(yaml("min: 6\nmax: 5")));
        // A config without any keys gives leveling disabled and a range of 1 to 1.
        LevelConfig missing = LevelConfig.fromConfig(yaml("{}"));
        assertEquals(List.of(false, 1, 1), List.of(missing.isEnabled(), missing.getMin(), missing.getMax()));
    }

    @Test
    void perMobKeysWinThenFallbacksWithoutARunningPlugin() {
        MobDefinition def = MobDefinition.fromConfig(yaml("""
                id: a
                type: ZOMBIE
                health: 10
                damage: 2
                level:
                  scaling: {max_health: 3.0, health: 2.0, ATTACK_DAMAGE: 4.0}
                """), Logger.getAnonymousLogger());
        // "health" is checked before "max-health" when both spellings are given.
        assertEquals(40, LevelScaler.scaleAttribute(def, Attribute.MAX_HEALTH, 10, 3), 1e-9);
        // The upper-case ATTACK_DAMAGE key matches as well: 2 × 4² = 32.
        assertEquals(32, LevelScaler.scaleAttribute(def, Attribute.ATTACK_DAMAGE, 2, 3), 1e-9);
        // No plug-in runs in this class loader, so the hard-coded defaults apply.
        assertEquals(10 * 1.02 * 1.02, LevelScaler.scaleAttribute(def, Attribute.MOVEMENT_SPEED, 10, 3), 1e-9);
        // A null definition is accepted and gets the max-health fallback: 10 × 1.15².
        assertEquals(10 * 1.15 * 1.15, LevelScaler.scaleAttribute(null, Attribute.MAX_HEALTH, 10, 3), 1e-9);
        // FOLLOW_RANGE has no factor anywhere and comes back unscaled as 10.
        assertEquals(10, LevelScaler.scaleAttribute(def, Attribute.FOLLOW_RANGE, 10, 3), 1e-9);
        // LUCK falls back to 1.05, a different fallback from the 1.02 of speed.
        assertEquals(10 * 1.05 * 1.05, LevelScaler.scaleAttribute(def, Attribute.LUCK, 10, 3), 1e-9);
        // The whole-map variant gives the same 40 as the single-attribute call.
        assertEquals(40, LevelScaler.scaleAttributes(def, 3).get(Attribute.MAX_HEALTH), 1e-9);
    }

    @Test
    void globalConfigDefaultsSitBetweenMobKeysAndFallback() throws Exception {
        String config = "vanilla-mobs-leveling: {enabled: false}\nlevel:\n  default-scaling: {health: 2.0, max-health: 3.0}\n";
        start("paper", List.of(), "config.yml", config,
                "mobs/mobs/plain.yml", "id: plain\ntype: ZOMBIE\nhealth: 10\n",
                "mobs/mobs/own.yml", "id: own\ntype: ZOMBIE\nhealth: 10\nlevel: {scaling: {max-health: 1.5}}\n");
        // Both files' mobs spawn at level 3 from the same base health of 10, so only their factors
        // differ.
        run("join Steve", "as Steve axomobs spawn plain 3", "as Steve axomobs spawn own 3", "tick 2");
        // First present key wins: health 2.0 -> 40; the mob's own factor 1.5 -> 22.5.
        has(run("entities"), "#1 ZOMBIE at 0.5 64 0.5 health 40/40", "#3 ZOMBIE at 0.5 64 0.5 health 22.5/22.5");

        // An unusable first key gives way to the next present key (3.0 -> 90).
        write("config.yml", config.replace("health: 2.0", "health: -2"));
        // The reload makes the rewritten config take effect before the next spawn.
        run("axomobs reload", "as Steve axomobs spawn plain 3", "tick 2");
        has(run("entities"), "#5 ZOMBIE at 0.5 64 0.5 health 90/90");

        // No usable key at all: the hard-coded 1.15 (10 * 1.3225).
        write("config.yml", config.replace("health: 2.0, max-health: 3.0", "health: 0, max-health: .nan"));
        run("axomobs reload", "as Steve axomobs spawn plain 3", "tick 2");
        // 13.225 appears as 13.22 in the entity listing.
        has(run("entities"), "#7 ZOMBIE at 0.5 64 0.5 health 13.22/13.22");
    }
}
