/*
 * Holds the fixed boss bar settings for one mob and builds them from a configuration section,
 * filling gaps from the plugin's global bossbar defaults. fromConfig reads the global default
 * color, style and radius first, then lets the section override each one. Both the constructor and
 * fromConfig turn placeholder titles such as "Boss" into "<red>%name%". Unknown color or style
 * names fall back to RED and PROGRESS instead of failing.
 */
package org.bralevan.boss;

import java.util.Locale;

import net.kyori.adventure.bossbar.BossBar;

import org.bralevan.AxoMobs;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Configuration for boss bars.
 */
public class BossBarConfig {

    private final boolean enabled;
    private final String title;
    private final BossBar.Color color;
    private final BossBar.Overlay style;
    private final int radius;

    public BossBarConfig(boolean enabled, String title, BossBar.Color color, BossBar.Overlay style, int radius) {
        this.enabled = enabled;
        // A null, blank, "Boss" or "<red>Boss" title is replaced with "<red>%name%", ignoring
        // case. For example, "BOSS" becomes "<red>%name%", and any other text is kept as given.
        this.title = (title == null || title.isBlank() || "Boss".equalsIgnoreCase(title))
                ? "<red>%name%"
                : title.equalsIgnoreCase("<red>Boss") ? "<red>%name%" : title;
        this.color = color;
        this.style = style;
        this.radius = radius;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getTitle() {
        return title;
    }

    public BossBar.Color getColor() {
        return color;
    }

    public BossBar.Overlay getStyle() {
        return style;
    }

    public int getRadius() {
        return radius;
    }

    /**
     * Parses a BossBarConfig from a ConfigurationSection.
     */
    public static BossBarConfig fromConfig(ConfigurationSection section) {
        String defaultColor = "RED";
        String defaultStyle = "PROGRESS";
        // These hard-coded fallbacks stay in use when the plugin instance, its config manager or
        // its config is not available.
        int defaultRadius = 30;

        AxoMobs plugin = AxoMobs.getInstance();
        if (plugin != null && plugin.getConfigManager() != null && plugin.getConfigManager().getConfig() != null) {
            FileConfiguration globalConfig = plugin.getConfigManager().getConfig();
            defaultColor = globalConfig.getString("bossbar.default-color", defaultColor);
            defaultStyle = globalConfig.getString("bossbar.default-style", defaultStyle);
            // The radius is clamped to at least 1, so a global radius of 0 or below becomes 1.
            defaultRadius = Math.max(1, globalConfig.getInt("bossbar.default-radius", defaultRadius));
        }

        // A missing section gives a disabled bar that still carries the global color, style and
        // radius.
        if (section == null) {
            return new BossBarConfig(
                    false,
                    "<red>%name%",
                    parseColor(defaultColor),
                    parseStyle(defaultStyle),
                    defaultRadius
            );
        }

        boolean enabled = section.getBoolean("enabled", false);
        String title = section.getString("title", "<red>%name%");

        // This is the same rewrite the constructor applies. A blank title is left for the
        // constructor to replace.
        if ("Boss".equalsIgnoreCase(title) || "<red>Boss".equalsIgnoreCase(title)) {
            title = "<red>%name%";
        }

        BossBar.Color color = parseColor(section.getString("color", defaultColor));
        BossBar.Overlay style = parseStyle(section.getString("style", defaultStyle));
        // The per-mob radius is also clamped to 1. A missing key inherits the global default,
        // which is 30 when no global config is loaded.
        int radius = Math.max(1, section.getInt("radius", defaultRadius));

        return new BossBarConfig(enabled, title, color, style, radius);
    }

    private static BossBar.Color parseColor(String colorName) {
        try {
            // The name is trimmed and uppercased with Locale.ROOT, so " red " matches RED on any
            // server locale. A null or unknown name gives RED.
            return colorName == null
                    ? BossBar.Color.RED
                    : BossBar.Color.valueOf(colorName.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return BossBar.Color.RED;
        }
    }

    /**
     * A null name, or any name that is still not an Adventure overlay after the mapping below,
     * gives PROGRESS.
     */
    public static BossBar.Overlay parseStyle(String styleName) {
        if (styleName == null) {
            return BossBar.Overlay.PROGRESS;
        }

        String mapped = styleName.trim().toUpperCase(Locale.ROOT);

        // Legacy Bukkit / old config values -> Adventure overlay names
        mapped = switch (mapped) {
            case "SOLID" -> "PROGRESS";
            // For example, "segmented_10" is uppercased to SEGMENTED_10 and then mapped to
            // NOTCHED_10.
            case "SEGMENTED_6" -> "NOTCHED_6";
            case "SEGMENTED_10" -> "NOTCHED_10";
            case "SEGMENTED_12" -> "NOTCHED_12";
            case "SEGMENTED_20" -> "NOTCHED_20";
            default -> mapped;
        };

        try {
            return BossBar.Overlay.valueOf(mapped);
        } catch (IllegalArgumentException e) {
            return BossBar.Overlay.PROGRESS;
        }
    }
}
