/*
 * Holds the random-spawn settings as final values, built once by fromConfig from one config
 * section. Distances and levels are corrected there so each minimum never exceeds its maximum. The
 * other values, including the lists, are kept as read from the section.
 */
package org.bralevan.spawn;

import java.util.List;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Settings of the random spawn system, read from the "random-spawn" section of config.yml.
 */
public class SpawnConfig {

    private final boolean enabled;
    /**
     * Read from the "interval" key, default 600, with no lower bound applied here.
     */
    private final long intervalTicks;
    /**
     * Ids as written in config.yml; nothing here checks them against the registry.
     */
    private final List<String> mobIds;
    private final List<String> worlds;
    /**
     * Both distances are at least 0, and maxDistance is never below minDistance.
     */
    private final int minDistance;
    private final int maxDistance;
    private final int maxNearby;
    /**
     * Both levels are at least 1, and levelMax is never below levelMin.
     */
    private final int levelMin;
    private final int levelMax;

    private SpawnConfig(boolean enabled, long intervalTicks, List<String> mobIds, List<String> worlds,
            int minDistance, int maxDistance, int maxNearby, int levelMin, int levelMax) {
        this.enabled = enabled;
        this.intervalTicks = intervalTicks;
        this.mobIds = mobIds;
        this.worlds = worlds;
        this.minDistance = minDistance;
        this.maxDistance = maxDistance;
        this.maxNearby = maxNearby;
        this.levelMin = levelMin;
        this.levelMax = levelMax;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public long getIntervalTicks() {
        return intervalTicks;
    }

    /**
     * The pool a random mob id is picked from on each attempt.
     */
    public List<String> getMobIds() {
        return mobIds;
    }

    /**
     * World names where random spawns happen. Empty means every world.
     */
    public List<String> getWorlds() {
        return worlds;
    }

    public int getMinDistance() {
        return minDistance;
    }

    public int getMaxDistance() {
        return maxDistance;
    }

    /**
     * Maximum number of random-spawned mobs counted for one player at a time.
     */
    public int getMaxNearby() {
        return maxNearby;
    }

    public int getLevelMin() {
        return levelMin;
    }

    public int getLevelMax() {
        return levelMax;
    }

    /**
     * A null section gives a disabled config with the defaults.
     */
    public static SpawnConfig fromConfig(ConfigurationSection section) {
        // An empty YamlConfiguration answers every key with the defaults below, so spawning stays
        // disabled.
        if (section == null) section = new YamlConfiguration();

        // Distances and levels are kept in order: a max below its min is raised to the min, and
        // levels start at 1.
        int minDistance = Math.max(0, section.getInt("min-distance", 24));
        int maxDistance = Math.max(minDistance, section.getInt("max-distance", 48));
        int levelMin = Math.max(1, section.getInt("min-level", 1));
        int levelMax = Math.max(levelMin, section.getInt("max-level", 10));

        // A missing "mobs" or "worlds" key reads as an empty list; an empty worlds list means
        // every world.
        return new SpawnConfig(
                section.getBoolean("enabled", false),
                section.getInt("interval", 600),
                section.getStringList("mobs"),
                section.getStringList("worlds"),
                minDistance,
                maxDistance,
                section.getInt("max-nearby-per-player", 3),
                levelMin,
                levelMax
        );
    }
}
