/*
 * Computes level-scaled attribute values by multiplying a per-attribute factor once for each level
 * above 1. The factor comes from the mob definition's scaling map if it has one of the attribute's
 * accepted keys. Otherwise it comes from the config section level.default-scaling, and otherwise
 * from a hard-coded fallback. scaleAttributes applies this to every base attribute of a
 * definition, while scaleAttribute scales a single value and accepts a null definition.
 */
package org.bralevan.level;

import java.util.HashMap;
import java.util.Map;

import org.bralevan.AxoMobs;
import org.bralevan.mob.MobDefinition;
import org.bukkit.attribute.Attribute;
import org.bukkit.configuration.ConfigurationSection;

public class LevelScaler {

    /**
     * Example: base 20, factor 1.15 and level 3 give 20 * 1.15^2 = 26.45. Level 1 or lower returns
     * the base unchanged.
     */
    public static double scale(double baseValue, double scalingFactor, int level) {
        if (level <= 1) return baseValue;
        // A zero base returns 0 before the power is computed, so it stays 0 whatever the factor
        // is.
        if (baseValue == 0) return 0;

        double value = baseValue * Math.pow(scalingFactor, level - 1);
        // A positive result that overflows to infinity is capped at Double.MAX_VALUE.
        return Double.isInfinite(value) ? Double.MAX_VALUE : value;
    }

    public static double scaleAttribute(MobDefinition def, Attribute attr, double baseValue, int level) {
        Map<String, Double> scalingFactors = def != null ? def.getLevelScaling() : null;
        return scale(baseValue, getFactor(attr, scalingFactors), level);
    }

    public static Map<Attribute, Double> scaleAttributes(MobDefinition def, int level) {
        Map<Attribute, Double> scaled = new HashMap<>();
        // Unlike scaleAttribute, this dereferences def directly, so def must be non-null. The
        // result has exactly the keys of the base attribute map.
        Map<Attribute, Double> base = def.getBaseAttributes();
        Map<String, Double> scalingFactors = def.getLevelScaling();

        for (Map.Entry<Attribute, Double> entry : base.entrySet()) {
            Attribute attr = entry.getKey();
            double baseValue = entry.getValue();
            double factor = getFactor(attr, scalingFactors);
            scaled.put(attr, scale(baseValue, factor, level));
        }

        return scaled;
    }

    /**
     * Definition keys take precedence over config defaults. Each attribute accepts several
     * spellings, tried in the order listed, so "health" is found before "max-health". Any
     * attribute not listed always gets 1.05 and ignores both the map and the config.
     */
    private static double getFactor(Attribute attr, Map<String, Double> scalingFactors) {
        if (scalingFactors == null) scalingFactors = new HashMap<>();
        if (attr == Attribute.MAX_HEALTH) return getAny(scalingFactors, globalDefault(1.15, "health", "max-health"), "health", "max-health", "max_health");
        if (attr == Attribute.ATTACK_DAMAGE) return getAny(scalingFactors, globalDefault(1.12, "damage", "attack-damage"), "damage", "attack-damage", "attack_damage");
        if (attr == Attribute.MOVEMENT_SPEED) return getAny(scalingFactors, globalDefault(1.02, "speed", "movement-speed"), "speed", "movement-speed", "movement_speed");
        if (attr == Attribute.ARMOR) return getAny(scalingFactors, globalDefault(1.08, "armor"), "armor");
        if (attr == Attribute.ARMOR_TOUGHNESS) return getAny(scalingFactors, globalDefault(1.05, "armor-toughness"), "armor-toughness", "armor_toughness");
        if (attr == Attribute.KNOCKBACK_RESISTANCE) return getAny(scalingFactors, globalDefault(1.05, "knockback-resistance"), "knockback-resistance", "knockback_resistance");
        if (attr == Attribute.FOLLOW_RANGE) return getAny(scalingFactors, globalDefault(1.0, "follow-range"), "follow-range", "follow_range");
        if (attr == Attribute.ATTACK_SPEED) return getAny(scalingFactors, globalDefault(1.0, "attack-speed"), "attack-speed", "attack_speed");
        if (attr == Attribute.ATTACK_KNOCKBACK) return getAny(scalingFactors, globalDefault(1.0, "attack-knockback"), "attack-knockback", "attack_knockback");
        return 1.05;
    }

    /**
     * The plugin config is read again on every call. Keys are tried in order and the first finite
     * positive value wins, so a zero, negative or NaN entry falls through to the next key or to
     * the fallback. Missing plugin, config manager or config also give the fallback.
     */
    private static double globalDefault(double fallback, String... keys) {
        AxoMobs plugin = AxoMobs.getInstance();
        if (plugin == null || plugin.getConfigManager() == null || plugin.getConfigManager().getConfig() == null) return fallback;

        ConfigurationSection sec = plugin.getConfigManager().getConfig().getConfigurationSection("level.default-scaling");
        if (sec == null) return fallback;

        for (String key : keys) {
            if (sec.contains(key)) {
                double val = sec.getDouble(key, fallback);
                if (Double.isFinite(val) && val > 0) return val;
            }
        }
        return fallback;
    }

    private static double getAny(Map<String, Double> map, double defaultValue, String... keys) {
        for (String key : keys) {
            // The first key present wins, even when a later spelling is also set.
            if (map.containsKey(key)) return map.get(key);
        }
        return defaultValue;
    }
}
