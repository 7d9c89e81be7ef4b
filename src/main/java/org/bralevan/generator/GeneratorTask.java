/*
 * Runs one mob generator on a timer that fires once a second at the generator's location. In
 * standard mode it counts down an interval and spawns one mob, up to a nearby cap. In wave mode it
 * moves through a state machine: wait for players, count down, spawn a wave, wait until that wave
 * is cleared, then go to the next wave or to a reset countdown. Each spawn takes three steps: pick
 * a random candidate point, create the mob on that point's region thread, then run the result
 * callback back on the generator location's thread. Player presence comes from outside through
 * updatePlayerPresence, and every step checks the shared stopped flag.
 */
package org.bralevan.generator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;

import org.bralevan.AxoMobs;
import org.bralevan.api.event.AxoGeneratorActivateEvent;
import org.bralevan.api.event.AxoGeneratorSpawnEvent;
import org.bralevan.mob.MobDefinition;
import org.bralevan.mob.MobInstance;
import org.bralevan.spawn.SpawnValidator;
import org.bralevan.util.NumberUtil;
import org.bralevan.util.TaskUtil;
import org.bralevan.util.TextUtil;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;

public class GeneratorTask {
    private final AxoMobs plugin;
    private final GeneratorDefinition definition;
    private final GeneratorWaveState waveState = new GeneratorWaveState();
    /**
     * A concurrent key set, since spawn callbacks add to it and onGeneratedMobRemoved removes from
     * it, possibly on other threads. Standard mode compares its size with getMaxNearby, and wave
     * mobs are counted here too.
     */
    private final Set<UUID> activeGeneratedMobs = ConcurrentHashMap.newKeySet();
    /**
     * Maps each player UUID to the time in milliseconds it was last seen within range.
     * hasNearbyPlayer prunes stale entries.
     */
    private final Map<UUID, Long> nearbyPlayers = new ConcurrentHashMap<>();
    private TaskUtil.CancelableTask task;
    /**
     * Seconds left until the next standard spawn. It starts at the configured interval without
     * clamping, so an interval of 0 spawns on the first tick.
     */
    private int remainingSeconds;
    /**
     * Counts wave spawns whose callback has not yet run. IN_PROGRESS waits for this to reach zero,
     * so a wave is not judged cleared before its mobs exist.
     */
    private int pendingWaveSpawns;
    private UUID hologramId;
    /**
     * Volatile because queued tasks read it on other region threads after stop sets it.
     */
    private volatile boolean stopped;

    public GeneratorTask(AxoMobs plugin, GeneratorDefinition definition) {
        this.plugin = plugin;
        this.definition = definition;
        this.remainingSeconds = definition.getIntervalSeconds();
    }

    // Starts the generator loop.
    public void start() {
        // Cleared first so a generator can be started again after stop.
        stopped = false;
        Location location = definition.getLocation();
        // With no world, nothing is scheduled and task stays null, which stop tolerates.
        if (location == null || location.getWorld() == null) return;

        // The hologram is created on the location's thread. The task checks stopped again because
        // stop may run before it does.
        TaskUtil.runLocationTask(plugin, location, () -> {
            if (!stopped && definition.isHologramEnabled()) {
                createHologram();
            }
        });
        // A 20-tick delay and period makes tick run once per second, the unit used by every
        // countdown in this class.
        task = TaskUtil.runLocationTaskTimer(plugin, location, this::tick, 20L, 20L);
    }

    // Processes one generator tick.
    private void tick() {
        if (stopped) return;
        if (definition.isWaveMode()) tickWaveMode();
        else tickStandardMode();

        // hologramId stays null until createHologram has run, and it is null again after stop.
        if (definition.isHologramEnabled() && hologramId != null) {
            updateHologram();
        }
    }

    // Tracks nearby players for cheap activation checks.

    public void updatePlayerPresence(UUID playerUuid, Location playerLocation) {
        Location location = definition.getLocation();
        // A player in another world returns early without being removed, so their old entry simply
        // ages out in hasNearbyPlayer.
        if (playerLocation == null || location == null
                || playerLocation.getWorld() == null || location.getWorld() == null
                || !playerLocation.getWorld().getUID().equals(location.getWorld().getUID())) return;

        double dx = playerLocation.getX() - location.getX();
        double dy = playerLocation.getY() - location.getY();
        double dz = playerLocation.getZ() - location.getZ();
        // Comparing squared distance with 900 is a 30-block sphere without a square root. For
        // example, dx=dz=20, dy=0 gives 800, so the player is kept; dx=dz=22 gives 968, so the
        // player is removed.
        if ((dx * dx) + (dy * dy) + (dz * dz) <= 900.0D) nearbyPlayers.put(playerUuid, System.currentTimeMillis());
        else nearbyPlayers.remove(playerUuid);
    }

    public void removePlayer(UUID playerUuid) {
        nearbyPlayers.remove(playerUuid);
    }

    private boolean hasNearbyPlayer() {
        // Entries not refreshed in the last 2.5 seconds are dropped. A player who leaves without
        // removePlayer being called therefore counts only briefly.
        long cutoff = System.currentTimeMillis() - 2500L;
        nearbyPlayers.entrySet().removeIf(entry -> entry.getValue() < cutoff);
        return !nearbyPlayers.isEmpty();
    }

    // Runs periodic single-mob generation.
    private void tickStandardMode() {
        remainingSeconds--;
        if (remainingSeconds <= 0) {
            spawnStandard();
            // The next wait is clamped to at least one second, so a zero or negative interval
            // spawns at most once per tick.
            remainingSeconds = Math.max(1, definition.getIntervalSeconds());
        }
    }

    // Runs wave-mode progression.
    private void tickWaveMode() {
        List<GeneratorWave> waves = definition.getWaves();
        // With no waves configured, the state machine never leaves its current state.
        if (waves == null || waves.isEmpty()) return;

        switch (waveState.getStatus()) {
            case WAITING_START -> {
                if (hasNearbyPlayer()) {
                    GeneratorWave first = waves.get(0);
                    waveState.setCurrentWaveIndex(0);
                    waveState.setStatus(GeneratorWaveState.Status.COUNTDOWN);
                    // A countdown of zero or less becomes 5 seconds.
                    waveState.setCountdownSeconds(first.getCountdownSeconds() > 0 ? first.getCountdownSeconds() : 5);

                }
            }
            case COUNTDOWN -> {
                // Testing count minus one makes a countdown of N fire on the Nth tick. For
                // example, 5 is stored as 4, 3, 2, 1 over four ticks, and the fifth tick spawns,
                // so the shown value never reaches 0.
                if (waveState.getCountdownSeconds() - 1 <= 0) {
                    spawnWave(waves.get(waveState.getCurrentWaveIndex()));
                    waveState.setStatus(GeneratorWaveState.Status.IN_PROGRESS);
                } else {
                    waveState.setCountdownSeconds(waveState.getCountdownSeconds() - 1);
                }
            }
            case IN_PROGRESS -> {
                // Both conditions must hold. If every spawn of a wave fails, the wave still clears
                // as soon as all its callbacks have returned.
                if (pendingWaveSpawns == 0 && waveState.getAliveWaveMobs().isEmpty()) {
                    int next = waveState.getCurrentWaveIndex() + 1;
                    if (next >= waves.size()) {
                        waveState.setStatus(GeneratorWaveState.Status.COMPLETED);
                        // Unlike the other countdowns, there is no default of 5 here. A reset time
                        // of zero or less resets on the next tick.
                        waveState.setCountdownSeconds(definition.getWaveResetTimeSeconds());
                    } else {
                        waveState.setStatus(GeneratorWaveState.Status.WAVE_CLEARED);
                        GeneratorWave nextWave = waves.get(next);
                        // The wait before a wave comes from that next wave's own delayNextSeconds,
                        // with 5 used when it is not positive.
                        waveState.setCountdownSeconds(nextWave.getDelayNextSeconds() > 0 ? nextWave.getDelayNextSeconds() : 5);
                    }
                }
            }
            case WAVE_CLEARED -> {
                if (waveState.getCountdownSeconds() - 1 <= 0) {
                    int next = waveState.getCurrentWaveIndex() + 1;
                    // The index is advanced before spawning so the hologram already shows the new
                    // wave number.
                    waveState.setCurrentWaveIndex(next);
                    spawnWave(waves.get(next));
                    waveState.setStatus(GeneratorWaveState.Status.IN_PROGRESS);
                } else {
                    waveState.setCountdownSeconds(waveState.getCountdownSeconds() - 1);
                }
            }
            case COMPLETED, COOLDOWN -> {
                // Both final states count down the same way and call reset on the tick where the
                // count would reach zero.
                if (waveState.getCountdownSeconds() - 1 <= 0) waveState.reset();
                else waveState.setCountdownSeconds(waveState.getCountdownSeconds() - 1);
            }
        }
    }

    // Queues every mob in a wave.
    private void spawnWave(GeneratorWave wave) {
        if (wave == null || wave.getMobs() == null) return;
        // Alive mobs, the total and the pending count start fresh for each wave.
        waveState.getAliveWaveMobs().clear();
        waveState.setTotalMobsInWave(0);
        pendingWaveSpawns = 0;

        for (GeneratorWave.WaveMob waveMob : wave.getMobs()) {
            MobDefinition mobDef = plugin.getMobRegistry().getAny(waveMob.mobId());
            // Mob ids that are not registered are skipped silently, so that entry adds nothing to
            // the wave.
            if (mobDef == null) continue;
            for (int i = 0; i < waveMob.amount(); i++) {
                int level = resolveLevel(mobDef, waveMob.minLevel(), waveMob.maxLevel());
                // The count rises before queueSpawn because queueSpawn can call back at once on
                // the caller's thread when no candidate point exists.
                pendingWaveSpawns++;
                queueSpawn(mobDef, level, mobInst -> {
                    // Decremented on every callback, including null ones, so a failed spawn cannot
                    // hold the wave open.
                    pendingWaveSpawns--;
                    if (mobInst == null) return;
                    activeGeneratedMobs.add(mobInst.getEntityUuid());
                    waveState.getAliveWaveMobs().add(mobInst.getEntityUuid());
                    waveState.setTotalMobsInWave(waveState.getTotalMobsInWave() + 1);
                    plugin.getGeneratorManager().trackGeneratedMob(mobInst, this);
                    LivingEntity livingEntity = mobInst.getEntity();
                    // The entity is marked non-persistent on its own thread, so wave mobs are not
                    // saved when their chunk unloads.
                    if (livingEntity != null) TaskUtil.runEntityTask(plugin, livingEntity, () -> livingEntity.setPersistent(false));
                });
            }
        }
    }

    // Spawns one normal generator mob respecting the nearby cap.
    private void spawnStandard() {
        MobDefinition mobDef = plugin.getMobRegistry().getAny(definition.getMobId());
        if (mobDef == null) return;
        // The cap counts every tracked generated mob, including wave mobs and mobs linked again
        // through addGeneratedMob.
        if (activeGeneratedMobs.size() >= definition.getMaxNearby()) return;
        // Listeners can cancel a standard spawn through this event. Wave spawns never fire it.
        AxoGeneratorActivateEvent activateEvent = new AxoGeneratorActivateEvent(definition);
        Bukkit.getPluginManager().callEvent(activateEvent);
        if (activateEvent.isCancelled()) return;

        int level = resolveLevel(mobDef, definition.getMinLevel(), definition.getMaxLevel());
        queueSpawn(mobDef, level, mobInst -> {
            if (mobInst == null) return;
            activeGeneratedMobs.add(mobInst.getEntityUuid());
            plugin.getGeneratorManager().trackGeneratedMob(mobInst, this);
        });
    }

    // Performs mob creation on the candidate region thread.
    private void queueSpawn(MobDefinition mobDef, int level, Consumer<MobInstance> result) {
        // The result runs synchronously with null when there is no candidate point. Otherwise it
        // runs later on the generator location's thread.
        Location candidate = randomSpawnLocation();
        if (candidate == null) {
            result.accept(null);
            return;
        }
        TaskUtil.runLocationTask(plugin, candidate, () -> {
            // A stopped generator spawns nothing but still reports back, so the pending count
            // stays right if it starts again.
            Location placement = stopped ? null : findValidSpawnAt(candidate);
            // The factory can return null, and that null is passed through to the callback.
            MobInstance spawned = placement == null ? null : plugin.getMobFactory().spawnMob(mobDef, placement, level);
            // The spawn event fires for every created mob, even one later removed because the
            // generator stopped meanwhile.
            if (spawned != null) Bukkit.getPluginManager().callEvent(new AxoGeneratorSpawnEvent(definition, spawned));
            Location generatorLocation = definition.getLocation();
            if (generatorLocation == null) return;
            // Hopping back to the generator location keeps callback state changes on the same
            // thread as tick.
            TaskUtil.runLocationTask(plugin, generatorLocation, () -> {
                // If the generator stopped while the spawn was in flight, the new mob is untracked
                // and removed on its own entity thread, and the callback gets null instead.
                if (stopped) {
                    if (spawned != null) {
                        LivingEntity livingEntity = spawned.getEntity();
                        if (livingEntity != null) TaskUtil.runEntityTask(plugin, livingEntity, () -> {
                            plugin.getMobTracker().removeTrackedMob(plugin, spawned.getEntityUuid());
                            livingEntity.remove();
                        });
                    }
                    result.accept(null);
                } else {
                    result.accept(spawned);
                }
            });
        });
    }

    // Picks one spawn point inside the configured generator radius.
    private Location randomSpawnLocation() {
        Location center = definition.getLocation();
        if (center == null || center.getWorld() == null) return null;
        int radius = Math.max(0, definition.getSpawnRadius());
        // With radius 0, the spawn point is the center of the block one above the generator.
        if (radius == 0) return center.clone().add(0.5D, 1.0D, 0.5D);

        double angle = Math.random() * Math.PI * 2.0D;
        // Distance is uniform between 0.5 and just under the radius, so points fall more densely
        // near the center. For example, radius 4 gives 0.5 to 4.0, and radius 1 gives 0.5 to 1.0.
        double distance = 0.5D + (Math.random() * Math.max(0.5D, radius - 0.5D));
        // Y is the generator's Y plus one, and findValidSpawnAt adjusts it vertically.
        return new Location(center.getWorld(), center.getX() + Math.cos(angle) * distance, center.getY() + 1.0D, center.getZ() + Math.sin(angle) * distance);
    }

    // Tries the candidate from one block below up to two blocks above.
    private Location findValidSpawnAt(Location candidate) {
        // Four heights are tried from lowest to highest, and the first valid one wins. Measured
        // from the generator, that spans Y plus 0 to plus 3.
        for (int dy = -1; dy <= 2; dy++) {
            Location option = candidate.clone().add(0, dy, 0);
            if (SpawnValidator.isValidSpawnLocation(option)) return option;
        }
        return null;
    }

    // Resolves level overrides and config fallback.
    private int resolveLevel(MobDefinition mobDef, int minLevel, int maxLevel) {
        // Both overrides set picks a random level in that range; only minLevel set uses it as is;
        // a lone maxLevel is ignored. The method returns -1 when nothing applies.
        if (minLevel > 0 && maxLevel > 0) return NumberUtil.randomRange(minLevel, maxLevel);
        // For example, min 3 with max 0 gives 3, while min 0 with max 7 falls through to the mob's
        // level config.
        if (minLevel > 0) return minLevel;
        if (mobDef.getLevelConfig() != null && mobDef.getLevelConfig().isEnabled()) {
            return NumberUtil.randomRange(mobDef.getLevelConfig().getMin(), mobDef.getLevelConfig().getMax());
        }
        return -1;
    }

    // Counts a linked mob toward max-nearby, also one linked again when its chunk loads.
    public void addGeneratedMob(UUID mobUuid) {
        activeGeneratedMobs.add(mobUuid);
    }

    // Removes generated entries after death or despawn.
    public void onGeneratedMobRemoved(UUID mobUuid) {
        // Removing from both sets is harmless for standard mobs, which are never in the alive-wave
        // set.
        activeGeneratedMobs.remove(mobUuid);
        waveState.getAliveWaveMobs().remove(mobUuid);
    }

    // Creates a hologram above the generator.
    private void createHologram() {
        Location location = definition.getLocation();
        if (location == null || location.getWorld() == null) return;

        // An offset of zero or less becomes 1.25 blocks.
        double offset = definition.getHologramOffset() > 0 ? definition.getHologramOffset() : 1.25D;
        // X and Z are centered on the block, but Y keeps the exact generator height plus the
        // offset.
        Location hologramLocation = new Location(location.getWorld(), location.getBlockX() + 0.5D, location.getY() + offset, location.getBlockZ() + 0.5D);
        hologramId = plugin.getHologramManager().createHologram(hologramLocation, buildHologramLines());
    }

    // Refreshes the generator hologram.
    private void updateHologram() {
        plugin.getHologramManager().updateHologram(hologramId, buildHologramLines());
    }

    /**
     * The lines are rebuilt from the current state on every call, which happens each tick while a
     * hologram exists.
     */
    public List<Component> buildHologramLines() {
        MobDefinition mobDef = plugin.getMobRegistry().getAny(definition.getMobId());
        String mobName = mobDef != null ? mobDef.getName() : definition.getMobId();
        String rangeText;
        // Level text follows the same precedence as resolveLevel using the generator's own levels,
        // not per-wave levels. If nothing applies, it shows "1".
        if (definition.getMinLevel() > 0 && definition.getMaxLevel() > 0) rangeText = definition.getMinLevel() + " - " + definition.getMaxLevel();
        else if (definition.getMinLevel() > 0) rangeText = String.valueOf(definition.getMinLevel());
        else if (mobDef != null && mobDef.getLevelConfig() != null && mobDef.getLevelConfig().isEnabled()) rangeText = mobDef.getLevelConfig().getMin() + " - " + mobDef.getLevelConfig().getMax();
        else rangeText = "1";

        // The stored wave index is zero-based, so one is added for display.
        int currentWave = waveState.getCurrentWaveIndex() + 1;
        int totalWaves = definition.getWaves() != null ? definition.getWaves().size() : 1;

        String status = switch (waveState.getStatus()) {
            case WAITING_START -> "Esperando Jugadores";
            case COUNTDOWN -> "Próxima Ola en " + waveState.getCountdownSeconds() + "s";
            case IN_PROGRESS -> "Ola " + currentWave + "/" + totalWaves + " en Progreso";
            case WAVE_CLEARED -> "¡Ola " + currentWave + " Completada!";
            case COMPLETED -> "¡Mazmorra Completada!";
            case COOLDOWN -> "Reiniciando en " + waveState.getCountdownSeconds() + "s";
        };

        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("%mob_name%", mobName);
        // In wave mode both time placeholders show the wave countdown. In standard mode they show
        // the seconds until the next spawn.
        placeholders.put("%time%", NumberUtil.formatTime(definition.isWaveMode() ? waveState.getCountdownSeconds() : remainingSeconds));
        placeholders.put("%countdown%", String.valueOf(definition.isWaveMode() ? waveState.getCountdownSeconds() : remainingSeconds));
        placeholders.put("%id%", definition.getId());
        placeholders.put("%level%", rangeText);
        placeholders.put("%level_range%", rangeText);
        placeholders.put("%wave%", String.valueOf(currentWave));
        placeholders.put("%max_waves%", String.valueOf(totalWaves));
        placeholders.put("%mobs_remaining%", String.valueOf(waveState.getAliveMobsCount()));
        placeholders.put("%mobs_total%", String.valueOf(waveState.getTotalMobsInWave()));
        placeholders.put("%status%", status);

        List<Component> lines = new ArrayList<>();
        // Configured lines take precedence. With none configured in standard mode, the returned
        // list is empty.
        if (definition.getHologramLines() != null && !definition.getHologramLines().isEmpty()) {
            definition.getHologramLines().forEach(line -> lines.add(TextUtil.parse(line, placeholders)));
        } else {
            if (definition.isWaveMode()) {
                lines.add(TextUtil.parse("<gold><bold>Generador de Oleadas: <white>" + definition.getId()));
                lines.add(TextUtil.parse("<yellow>Ola <white>" + currentWave + "/" + totalWaves + " <gray>| Mobs Vivos: <red>" + waveState.getAliveMobsCount()));
                lines.add(TextUtil.parse("<aqua>" + status));
            }
        }
        return lines;
    }

    // Cancels task and removes hologram.
    public void stop() {
        // Set first so queued spawns and the hologram task see it before anything else is torn
        // down.
        stopped = true;
        // task is null when start returned early because there was no world.
        if (task != null) task.cancel();
        if (hologramId != null) {
            plugin.getHologramManager().removeHologram(hologramId);
            hologramId = null;
        }
        // activeGeneratedMobs and the wave state are not cleared, so a restart continues with
        // their current contents.
        nearbyPlayers.clear();
    }

    public int getRemainingSeconds() {
        return remainingSeconds;
    }

    public GeneratorDefinition getDefinition() {
        return definition;
    }

    public GeneratorWaveState getWaveState() {
        return waveState;
    }
}
