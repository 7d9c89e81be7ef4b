/*
 * Mutable progress record for one wave generator. It holds a Status, the wave index, a countdown
 * value, the wave's mob total and the set of UUIDs of wave mobs still alive. The owning task moves
 * it along through the setters and returns it to the start with reset.
 */
package org.bralevan.generator;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Progress of one wave-mode generator. Changed on the generator's location task; read by
 * holograms and placeholders.
 */
public class GeneratorWaveState {

    /**
     * Nothing here enforces which status may follow which; only reset picks one, WAITING_START.
     */
    public enum Status {
        WAITING_START,
        COUNTDOWN,
        IN_PROGRESS,
        WAVE_CLEARED,
        COMPLETED,
        COOLDOWN
    }

    /**
     * Concurrent, because deaths and despawns remove mobs from other tasks.
     */
    private final Set<UUID> aliveWaveMobs = ConcurrentHashMap.newKeySet();
    /**
     * Volatile so placeholder requests from other threads see the latest values.
     */
    private volatile Status status = Status.WAITING_START;
    private volatile int currentWaveIndex;
    /**
     * A plain stored value. Nothing in this class counts it down, so the caller writes each new
     * value.
     */
    private volatile int countdownSeconds;
    /**
     * Set by the caller, not derived from the alive set, so it keeps its value as mobs die.
     */
    private volatile int totalMobsInWave;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    /**
     * Zero-based; the first wave is 0.
     */
    public int getCurrentWaveIndex() {
        return currentWaveIndex;
    }

    public void setCurrentWaveIndex(int currentWaveIndex) {
        this.currentWaveIndex = currentWaveIndex;
    }

    public int getCountdownSeconds() {
        return countdownSeconds;
    }

    public void setCountdownSeconds(int countdownSeconds) {
        this.countdownSeconds = countdownSeconds;
    }

    /**
     * The live set, so callers add and remove entries directly.
     */
    public Set<UUID> getAliveWaveMobs() {
        return aliveWaveMobs;
    }

    /**
     * Live size of the concurrent set, so two reads in a row can differ.
     */
    public int getAliveMobsCount() {
        return aliveWaveMobs.size();
    }

    public int getTotalMobsInWave() {
        return totalMobsInWave;
    }

    public void setTotalMobsInWave(int totalMobsInWave) {
        this.totalMobsInWave = totalMobsInWave;
    }

    /**
     * Back to the first state: waiting for players before wave 1.
     */
    public void reset() {
        // Also clears the alive set, so mob UUIDs from an abandoned run no longer count toward the
        // next one.
        status = Status.WAITING_START;
        currentWaveIndex = 0;
        countdownSeconds = 0;
        totalMobsInWave = 0;
        aliveWaveMobs.clear();
    }
}
