/*
 * Holds one mob generator's settings and converts them to and from a Bukkit configuration section.
 * fromConfig reads each YAML key with a default, rejects entries that lack an id or a usable
 * location, and builds the wave list in key order. saveToConfig writes the same keys back, but
 * omits level limits and a leash distance that are not positive, so those come back as their
 * defaults on the next load. The location is cloned when set and when read, so callers cannot
 * change the stored copy.
 */
package org.bralevan.generator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bralevan.util.LocationUtil;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;

/**
 * Definición de un generador de mobs cargada desde YAML.
 */
public class GeneratorDefinition {

    private String id;
    private Location location;
    private String mobId;
    private int intervalSeconds;
    private int spawnRadius;
    private int maxNearby = 5;
    private boolean enabled = true;
    /**
     * -1 marks an unset level: saveToConfig writes only positive levels, so -1 and 0 both load
     * back as -1.
     */
    private int minLevel = -1;
    private int maxLevel = -1;

    // Hologram
    private boolean hologramEnabled;
    /**
     * Matches the default fromConfig uses for hologram.offset, so new and loaded definitions
     * agree.
     */
    private double hologramOffset = 1.25;
    private List<String> hologramLines;

    // Wave Mode
    private boolean waveMode = false;
    private int waveResetTimeSeconds = 60;
    /**
     * Starts empty, so getWaves is non-null unless setWaves(null) is called; fromConfig replaces
     * it only when a waves section exists.
     */
    private List<GeneratorWave> waves = new ArrayList<>();

    // Leash Config
    private double leashDistance = 0.0;
    /**
     * Saved only when non-null; a null action loads back as TELEPORT.
     */
    private String leashAction = "TELEPORT";

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public Location getLocation() {
        // A null location passes through as null; otherwise the caller gets its own copy.
        return location == null ? null : location.clone();
    }
    public void setLocation(Location location) {
        this.location = location == null ? null : location.clone();
    }

    public String getMobId() { return mobId; }
    public void setMobId(String mobId) { this.mobId = mobId; }

    public int getIntervalSeconds() { return intervalSeconds; }
    public void setIntervalSeconds(int intervalSeconds) { this.intervalSeconds = intervalSeconds; }

    public int getSpawnRadius() { return spawnRadius; }
    public void setSpawnRadius(int spawnRadius) { this.spawnRadius = spawnRadius; }

    public int getMaxNearby() { return maxNearby; }
    public void setMaxNearby(int maxNearby) { this.maxNearby = maxNearby; }

    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public int getMinLevel() { return minLevel; }
    public void setMinLevel(int minLevel) { this.minLevel = minLevel; }

    public int getMaxLevel() { return maxLevel; }
    public void setMaxLevel(int maxLevel) { this.maxLevel = maxLevel; }

    public boolean isHologramEnabled() { return hologramEnabled; }
    public void setHologramEnabled(boolean hologramEnabled) { this.hologramEnabled = hologramEnabled; }

    public double getHologramOffset() { return hologramOffset; }
    public void setHologramOffset(double hologramOffset) { this.hologramOffset = hologramOffset; }

    /**
     * Returns the stored list itself, so changes made through it go straight into the definition.
     */
    public List<String> getHologramLines() { return hologramLines; }
    public void setHologramLines(List<String> hologramLines) { this.hologramLines = hologramLines; }

    public boolean isWaveMode() { return waveMode; }
    public void setWaveMode(boolean waveMode) { this.waveMode = waveMode; }

    public int getWaveResetTimeSeconds() { return waveResetTimeSeconds; }
    public void setWaveResetTimeSeconds(int waveResetTimeSeconds) { this.waveResetTimeSeconds = waveResetTimeSeconds; }

    public List<GeneratorWave> getWaves() { return waves; }
    public void setWaves(List<GeneratorWave> waves) { this.waves = waves; }

    public double getLeashDistance() { return leashDistance; }
    public void setLeashDistance(double leashDistance) { this.leashDistance = leashDistance; }

    public String getLeashAction() { return leashAction; }
    public void setLeashAction(String leashAction) { this.leashAction = leashAction; }

    public static GeneratorDefinition fromConfig(ConfigurationSection config, Logger logger) {
        // A null section gives null instead of a definition, the same result as a rejected entry.
        if (config == null) return null;

        String id = config.getString("id");
        // The mob id falls back to "zombie", but id and location have no fallback and make the
        // entry invalid.
        String mobId = config.getString("mob", "zombie");
        ConfigurationSection locSection = config.getConfigurationSection("location");
        // A missing location section and a section LocationUtil cannot turn into a location are
        // both treated as no location.
        Location location = locSection != null ? LocationUtil.fromConfig(locSection) : null;

        if (id == null || location == null) {
            if (logger != null) logger.warning("Generator missing critical fields (id or location).");
            return null;
        }

        GeneratorDefinition def = new GeneratorDefinition();
        def.setId(id);
        def.setMobId(mobId);
        def.setLocation(location);
        def.setIntervalSeconds(config.getInt("interval", 300));
        def.setSpawnRadius(config.getInt("spawn-radius", 5));
        def.setMaxNearby(config.getInt("max-nearby", 5));
        def.setEnabled(config.getBoolean("enabled", true));
        def.setMinLevel(config.getInt("min-level", -1));
        def.setMaxLevel(config.getInt("max-level", -1));
        def.setHologramEnabled(config.getBoolean("hologram.enabled", false));
        def.setHologramOffset(config.getDouble("hologram.offset", 1.25));
        // Bukkit returns an empty list when the key is absent, so loaded definitions never hold
        // null hologram lines.
        def.setHologramLines(config.getStringList("hologram.lines"));
        def.setWaveMode(config.getBoolean("wave-mode", false));
        def.setWaveResetTimeSeconds(config.getInt("wave-reset-time", 60));
        def.setLeashDistance(config.getDouble("leash-distance", 0.0));
        def.setLeashAction(config.getString("leash-action", "TELEPORT"));
        
        ConfigurationSection wavesSec = config.getConfigurationSection("waves");
        if (wavesSec != null) {
            List<GeneratorWave> waveList = new ArrayList<>();
            // Numbers are assigned in key order and only to keys that are sections; a wave
            // GeneratorWave rejects still uses up its number. Example: keys wave-a, note (a
            // scalar), wave-b give waves 1 and 2.
            int waveNum = 1;
            for (String key : wavesSec.getKeys(false)) {
                ConfigurationSection waveSec = wavesSec.getConfigurationSection(key);
                if (waveSec != null) {
                    GeneratorWave wave = GeneratorWave.fromConfig(waveNum++, waveSec);
                    if (wave != null) waveList.add(wave);
                }
            }
            def.setWaves(waveList);
        }

        return def;
    }

    public void saveToConfig(ConfigurationSection config) {
        config.set("id", id);
        config.set("mob", mobId);
        config.set("enabled", enabled);
        config.set("interval", intervalSeconds);
        config.set("spawn-radius", spawnRadius);
        config.set("max-nearby", maxNearby);
        // A level of 0 is also skipped, so it reloads as -1.
        if (minLevel > 0) config.set("min-level", minLevel);
        if (maxLevel > 0) config.set("max-level", maxLevel);

        // createSection replaces whatever location section the target already had.
        LocationUtil.toConfig(config.createSection("location"), location);

        config.set("hologram.enabled", hologramEnabled);
        config.set("hologram.offset", hologramOffset);
        config.set("hologram.lines", hologramLines);

        config.set("wave-mode", waveMode);
        config.set("wave-reset-time", waveResetTimeSeconds);

        // A distance of 0.0 is left out, and reading it back gives the same 0.0 default.
        if (leashDistance > 0.0) config.set("leash-distance", leashDistance);
        if (leashAction != null) config.set("leash-action", leashAction);

        if (waves != null && !waves.isEmpty()) {
            ConfigurationSection wavesSec = config.createSection("waves");
            for (GeneratorWave wave : waves) {
                // Sections are named from each wave's own number, so a loaded list is written back
                // as wave-1, wave-2 and so on, whatever its original keys were.
                ConfigurationSection waveSec = wavesSec.createSection("wave-" + wave.getWaveNumber());
                waveSec.set("countdown", wave.getCountdownSeconds());
                waveSec.set("delay-next", wave.getDelayNextSeconds());
                waveSec.set("final-boss", wave.isFinalBoss());
                
                // Each mob is written as an ordered map with id and amount first. A wave with no
                // mobs still gets an empty mobs list.
                List<Map<String, Object>> mobsList = new ArrayList<>();
                if (wave.getMobs() != null) {
                    for (GeneratorWave.WaveMob waveMob : wave.getMobs()) {
                        Map<String, Object> mobEntry = new LinkedHashMap<>();
                        mobEntry.put("id", waveMob.mobId());
                        mobEntry.put("amount", waveMob.amount());
                        if (waveMob.minLevel() > 0) mobEntry.put("min-level", waveMob.minLevel());
                        if (waveMob.maxLevel() > 0) mobEntry.put("max-level", waveMob.maxLevel());
                        mobsList.add(mobEntry);
                    }
                }
                waveSec.set("mobs", mobsList);
            }
        }
    }
}
