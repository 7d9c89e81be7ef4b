/*
 * Holds one mob type's display settings: which of name, level and health to show, plus optional
 * per-part format overrides. Each flag defaults to true and each format to null when read from a
 * config section. The constructor builds a combined format once, which resolveFormat returns in
 * place of the caller's default. When every part is shown and nothing is overridden, the combined
 * format is null, so the global default format is used.
 */
package org.bralevan.display;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.ConfigurationSection;

public class DisplayConfig {

    private final boolean showName;
    private final boolean showLevel;
    private final boolean showHealth;
    private final String nameFormat;
    private final String levelFormat;
    private final String healthFormat;
    private final String combinedFormat;

    public DisplayConfig(boolean showName, boolean showLevel, boolean showHealth, String nameFormat, String levelFormat, String healthFormat) {
        this.showName = showName;
        this.showLevel = showLevel;
        this.showHealth = showHealth;
        this.nameFormat = nameFormat;
        this.levelFormat = levelFormat;
        this.healthFormat = healthFormat;
        this.combinedFormat = combineFormats();
    }

    public boolean isShowName() {
        return showName;
    }

    public boolean isShowLevel() {
        return showLevel;
    }

    public boolean isShowHealth() {
        return showHealth;
    }

    public String getNameFormat() {
        return nameFormat;
    }

    public String getLevelFormat() {
        return levelFormat;
    }

    public String getHealthFormat() {
        return healthFormat;
    }

    /**
     * Returns the caller's default only when combinedFormat is null, which means every flag is on
     * and no format is overridden.
     */
    String resolveFormat(String defaultFormat) {
        return combinedFormat == null ? defaultFormat : combinedFormat;
    }

    /**
     * Parts are always ordered level, name, health. A missing override falls back to that part's
     * built-in snippet rather than to the global format. Example: name hidden and no overrides
     * gives the level snippet, then " <gray>|</gray> ", then the health snippet.
     */
    private String combineFormats() {
        if (showName && showLevel && showHealth
            && nameFormat == null && levelFormat == null && healthFormat == null) {
            return null;
        }

        List<String> parts = new ArrayList<>(3);
        if (showLevel) {
            parts.add(levelFormat == null ? "<gray>LVL</gray><gold>%level%</gold>" : levelFormat);
        }
        if (showName) {
            parts.add(nameFormat == null ? "<white>%name%</white>" : nameFormat);
        }
        if (showHealth) {
            parts.add(healthFormat == null ? "<light_purple>%health%</light_purple><gray>HP</gray>" : healthFormat);
        }

        return String.join(" <gray>|</gray> ", parts);
    }

    /**
     * A null section yields defaults(), which behaves the same as a section whose keys are all
     * absent.
     */
    public static DisplayConfig fromConfig(ConfigurationSection section) {
        if (section == null) {
            return defaults();
        }

        return new DisplayConfig(
            section.getBoolean("name", true),
            section.getBoolean("level", true),
            section.getBoolean("health", true),
            section.getString("name-format", null),
            section.getString("level-format", null),
            section.getString("health-format", null)
        );
    }

    public static DisplayConfig defaults() {
        return new DisplayConfig(true, true, true, null, null, null);
    }
}
