/*
 * Description of one wave: its number, its countdown and delay-next seconds, whether it is the
 * final boss wave, and the mobs to spawn. fromConfig builds it from a config section, drops
 * unusable mob entries, supplies defaults, and returns null when nothing is left to spawn.
 */
package org.bralevan.generator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

/**
 * One wave of a wave-mode generator, loaded from a "wave-N" section.
 */
public class GeneratorWave {

    private final int waveNumber;
    /**
     * From the "countdown" key, defaulting to 10.
     */
    private final int countdownSeconds;
    /**
     * From the "delay-next" key, defaulting to 5.
     */
    private final int delayNextSeconds;
    private final boolean finalBoss;
    /**
     * Never empty when built through fromConfig.
     */
    private final List<WaveMob> mobs;

    /**
     * One mob entry of a wave. A level of -1 means it was not given.
     */
    public record WaveMob(String mobId, int amount, int minLevel, int maxLevel) {
    }

    private GeneratorWave(int waveNumber, int countdownSeconds, int delayNextSeconds, boolean finalBoss, List<WaveMob> mobs) {
        this.waveNumber = waveNumber;
        this.countdownSeconds = countdownSeconds;
        this.delayNextSeconds = delayNextSeconds;
        this.finalBoss = finalBoss;
        this.mobs = mobs;
    }

    public int getWaveNumber() {
        return waveNumber;
    }

    public int getCountdownSeconds() {
        return countdownSeconds;
    }

    public int getDelayNextSeconds() {
        return delayNextSeconds;
    }

    public boolean isFinalBoss() {
        return finalBoss;
    }

    public List<WaveMob> getMobs() {
        return mobs;
    }

    /**
     * Reads the keys GeneratorDefinition#saveToConfig writes. Returns null for a null section or a
     * wave without any usable mob, so the caller can skip it.
     */
    public static GeneratorWave fromConfig(int waveNumber, ConfigurationSection section) {
        if (section == null) return null;

        List<WaveMob> mobs = new ArrayList<>();
        // getMapList skips entries that are not maps. An entry needs an id and an amount above 0;
        // amount defaults to 1.
        for (Map<?, ?> map : section.getMapList("mobs")) {
            Object rawId = map.get("id");
            // The id may be any scalar: String.valueOf turns 42 into "42". A blank id drops the
            // entry.
            if (rawId == null || String.valueOf(rawId).isBlank()) continue;
            int amount = readInt(map.get("amount"), 1);
            // An explicit zero or negative amount drops the entry, while an unreadable amount
            // falls back to 1. So amount "abc" spawns one mob, and amount 0 spawns none.
            if (amount <= 0) continue;
            // Levels stay -1 when absent or unreadable. Min and max are not compared here, so a
            // range such as 5 to 2 passes through unchanged.
            mobs.add(new WaveMob(String.valueOf(rawId).trim(), amount,
                    readInt(map.get("min-level"), -1), readInt(map.get("max-level"), -1)));
        }
        if (mobs.isEmpty()) return null;

        return new GeneratorWave(
                waveNumber,
                section.getInt("countdown", 10),
                section.getInt("delay-next", 5),
                section.getBoolean("final-boss", false),
                mobs
        );
    }

    /**
     * Accepts numbers and numeric text, e.g. 3 or "3". Anything else gives the fallback.
     */
    private static int readInt(Object value, int fallback) {
        // Number values are truncated, so 2.9 becomes 2.
        if (value instanceof Number number) return number.intValue();
        if (value != null) {
            try {
                // Text is trimmed first, so " 3 " reads as 3, while "3.5" fails to parse and gives
                // the fallback.
                return Integer.parseInt(String.valueOf(value).trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return fallback;
    }
}
