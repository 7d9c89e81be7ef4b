/*
 * Holds an on/off flag and an inclusive level range that is checked on construction to keep 1 <=
 * min <= max. A missing section gives a disabled 1..1 range.
 */
package org.bralevan.level;

import org.bukkit.configuration.ConfigurationSection;

public class LevelConfig {

    private final boolean enabled;
    private final int min;
    private final int max;

    public LevelConfig(boolean enabled, int min, int max) {
        // For example, min 0 or min 5 with max 3 throws. fromConfig does not catch this, so a
        // section that sets only min: 3 keeps the default max of 1 and throws.
        if (min < 1 || max < min) {
            throw new IllegalArgumentException("Levels must satisfy 1 <= min <= max");
        }

        this.enabled = enabled;
        this.min = min;
        this.max = max;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public static LevelConfig fromConfig(ConfigurationSection section) {
        if (section == null) return disabled();

        return new LevelConfig(section.getBoolean("enabled", false), section.getInt("min", 1), section.getInt("max", 1));
    }

    public static LevelConfig disabled() {
        return new LevelConfig(false, 1, 1);
    }
}
