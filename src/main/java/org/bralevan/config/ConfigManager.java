/*
 * Wraps the plugin's config.yml and the per-world spawn points used for mob levels. The
 * constructor first copies the bundled default file if none exists, then parses it into the config
 * field, then records the spawn location of each world loaded at that moment. Every getter reads
 * the current parsed config on each call with a hard-coded default, so after reload() they return
 * new values without any other rebuild. The spawn cache is refreshed only by
 * cacheWorldSpawnLocations(); reload() does not touch it.
 */
package org.bralevan.config;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bralevan.AxoMobs;
import org.bralevan.util.NumberUtil;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class ConfigManager {
    private final AxoMobs plugin;
    /**
     * Volatile so that a config replaced by reload() on one thread is seen by getters on other
     * threads; the object is swapped as a whole, never edited here.
     */
    private volatile FileConfiguration config;
    private File configFile;

    /**
     * World UID to spawn location, read by getVanillaMobLevel; the clone keeps the cached point
     * from changing if the world's spawn is moved later.
     */
    private final Map<UUID, Location> worldSpawns = new ConcurrentHashMap<>();

    /**
     * Order matters: the default file must be on disk before reload() parses it, or a first start
     * would load an empty config.
     */
    public ConfigManager(AxoMobs plugin) {
        this.plugin = plugin;
        saveDefaultConfig();
        reload();
        cacheWorldSpawnLocations();
    }

    public void saveDefaultConfig() {
        if (configFile == null) {
            configFile = new File(plugin.getDataFolder(), "config.yml");
        }
        if (!configFile.exists()) {
            plugin.saveResource("config.yml", false);
        }
    }

    public void reload() {
        if (configFile == null) {
            configFile = new File(plugin.getDataFolder(), "config.yml");
        }
        // If the file is missing or unreadable, Bukkit hands back an empty configuration, and
        // every getter then returns its own default.
        config = YamlConfiguration.loadConfiguration(configFile);
    }

    public FileConfiguration getConfig() {
        return config;
    }

    public void cacheWorldSpawnLocations() {
        // Clearing first drops worlds unloaded since the last call; worlds loaded afterwards are
        // absent until this runs again, and their mobs get random levels.
        worldSpawns.clear();
        for (World world : Bukkit.getWorlds()) {
            worldSpawns.put(world.getUID(), world.getSpawnLocation().clone());
        }
    }

    // --- General ---
    public String getDefaultLanguage() {
        // "language" may be a plain string or a section holding "default", so both shapes are
        // accepted.
        if (config.isString("language")) return config.getString("language", "es_ES");
        return config.getString("language.default", "es_ES");
    }
    public boolean isAutoDetectClient() {
        // With the plain string form there are no sub-keys, so client detection stays on.
        if (config.isConfigurationSection("language")) return config.getBoolean("language.auto-detect-client", true);
        return true;
    }
    public String getFallbackLanguage() {
        if (config.isConfigurationSection("language")) return config.getString("language.fallback", "en_US");
        return "en_US";
    }
    /**
     * Order of choice: a non-empty "language.fallbacks" list, else the single "language.fallback"
     * value, else "en_US".
     */
    public List<String> getFallbackLanguages() {
        if (config.isConfigurationSection("language")) {
            List<String> list = config.getStringList("language.fallbacks");
            if (list != null && !list.isEmpty()) return list;
            String fb = getFallbackLanguage();
            if (fb != null) return List.of(fb);
        }
        return List.of("en_US");
    }
    public boolean isDebugEnabled() { return config.getBoolean("debug", false); }
    public int getDisplayUpdateInterval() {
        // The update-intervals key wins whenever present; "display.update-interval" is read only
        // when it is absent.
        return config.contains("update-intervals.display")
                ? config.getInt("update-intervals.display", 5)
                : config.getInt("display.update-interval", 5);
    }
    public int getBossbarUpdateInterval() { return config.getInt("update-intervals.bossbar", 5); }
    public int getGeneratorUpdateInterval() { return config.getInt("update-intervals.generators", 20); }

    // --- Properties ---
    public boolean isRandomSpawnEnabled() { return config.getBoolean("random-spawn.enabled", false); }
    public boolean isDisplayEnabled() { return config.getBoolean("display.enabled", true); }
    public boolean isBossbarEnabled() { return config.getBoolean("bossbar.enabled", true); }
    public int getMaxBossbarsPerPlayer() { return config.getInt("bossbar.max-visible-per-player", 2); }
    public boolean isCustomMobPersistenceEnabled() { return config.getBoolean("mobs.persistent", false); }
    public double getDisplayVerticalOffset() { return config.getDouble("display.vertical-offset", 0.35); }

    // --- Vanilla Mobs Leveling ---
    public boolean isVanillaLevelingEnabled() { return config.getBoolean("vanilla-mobs-leveling.enabled", true); }
    public int getVanillaMinLevel() { return config.getInt("vanilla-mobs-leveling.min-level", 1); }
    public int getVanillaMaxLevel() { return config.getInt("vanilla-mobs-leveling.max-level", 50); }
    public boolean isVanillaDistanceScaling() { return config.getBoolean("vanilla-mobs-leveling.distance-scaling", false); }
    public int getVanillaBlocksPerLevel() { return config.getInt("vanilla-mobs-leveling.blocks-per-level", 100); }
    public boolean isLevelPassiveMobs() { return config.getBoolean("vanilla-mobs-leveling.level-passive-mobs", true); }
    public String getDisplayFormat() {
        return config.getString("display.format", "<gray>LVL</gray><gold>%level%</gold> <gray>-></gray> <white>%name%</white> <gray><-</gray> <light_purple>%health%</light_purple><gray>HP</gray>");
    }

    // --- Scaling ---
    public Map<String, Double> getVanillaScaling() {
        // A new map is built on each call with exactly these four keys.
        Map<String, Double> map = new HashMap<>();
        map.put("health", config.getDouble("vanilla-mobs-leveling.scaling.health", 1.12));
        map.put("damage", config.getDouble("vanilla-mobs-leveling.scaling.damage", 1.08));
        map.put("armor", config.getDouble("vanilla-mobs-leveling.scaling.armor", 1.05));
        map.put("speed", config.getDouble("vanilla-mobs-leveling.scaling.speed", 1.01));
        return map;
    }

    /**
     * With distance scaling, the level grows by one per blocks-per-level blocks from the world
     * spawn and is clamped to [min, max]; for example min 1, max 50, 100 blocks per level and 250
     * blocks away gives 1 + 2 = 3, while 10000 blocks gives 101, clamped to 50.
     */
    public int getVanillaMobLevel(Location loc) {
        int min = getVanillaMinLevel();
        int max = getVanillaMaxLevel();
        if (!isVanillaDistanceScaling() || loc == null || loc.getWorld() == null) {
            return NumberUtil.randomRange(min, max);
        }
        
        Location spawnLoc = worldSpawns.get(loc.getWorld().getUID());
        // The spawn was looked up by this world's UID, so the distance below is taken within one
        // world.
        if (spawnLoc == null) return NumberUtil.randomRange(min, max);

        double dist = loc.distance(spawnLoc);
        // A zero or negative setting would divide by zero or give falling levels, so 100 is used
        // instead.
        int blocksPerLvl = getVanillaBlocksPerLevel() > 0 ? getVanillaBlocksPerLevel() : 100;
        int calculated = min + (int) (dist / blocksPerLvl);
        return Math.min(max, Math.max(min, calculated));
    }
}
