/*
 * Spawns random configured mobs around online players on a fixed timer, capping how many tracked
 * mobs each player has. Each timer run schedules one attempt per player; the attempt picks a mob,
 * level and point on a ring around the player, then a location task finds the surface, validates
 * it, spawns and records the mob. Two concurrent maps link players to their mobs and back, and
 * onMobRemoved keeps them in step. start and reload both stop the timer and clear tracking before
 * reading config.
 */
package org.bralevan.spawn;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bralevan.AxoMobs;
import org.bralevan.mob.MobDefinition;
import org.bralevan.mob.MobInstance;
import org.bralevan.util.NumberUtil;
import org.bralevan.util.TaskUtil;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class RandomSpawnManager {

    private final AxoMobs plugin;
    /**
     * Player UUID to entity UUIDs of mobs spawned for that player; the set size is what the cap
     * counts.
     */
    private final Map<UUID, Set<UUID>> spawnedByPlayer = new ConcurrentHashMap<>();
    /**
     * Reverse index from mob UUID to its player, used by onMobRemoved.
     */
    private final Map<UUID, UUID> spawningPlayerByMob = new ConcurrentHashMap<>();
    private SpawnConfig config;
    private TaskUtil.CancelableTask spawnTask;

    public RandomSpawnManager(AxoMobs plugin) {
        this.plugin = plugin;
    }

    public void start() {
        reload();
    }

    public void reload() {
        // Stopping first clears tracking, so mobs spawned before a reload no longer count toward
        // any cap.
        stop();

        config = SpawnConfig.fromConfig(plugin.getConfigManager().getConfig().getConfigurationSection("random-spawn"));

        if (config == null || !config.isEnabled()) return;

        // An interval of zero or less becomes one tick.
        long delay = Math.max(1L, config.getIntervalTicks());

        spawnTask = TaskUtil.runGlobalTaskTimer(plugin, this::scheduleSpawnAttempts,
                delay, delay);

        plugin.getLogger().info("Random spawn system started (interval: " + config.getIntervalTicks() + " ticks)");
    }

    private void scheduleSpawnAttempts() {
        if (config.getMobIds() == null || config.getMobIds().isEmpty()) return;
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Each player gets a separate task so the attempt runs where that player's entity is
            // handled.
            TaskUtil.runEntityTask(plugin, player, () -> attemptSpawnForPlayer(player));
        }
    }

    private void attemptSpawnForPlayer(Player player) {
        String worldName = player.getWorld().getName();
        if (!isConfiguredWorld(worldName)) return;

        Set<UUID> spawned = spawnedByPlayer.get(player.getUniqueId());
        // No set means nothing is tracked for this player; with a max of 3 and 3 tracked mobs the
        // attempt is skipped.
        if (spawned != null && spawned.size() >= config.getMaxNearby()) return;

        List<String> pool = config.getMobIds();
        // Uniform over the pool: with 3 ids a random 0.7 gives 2.1, truncated to index 2.
        String mobId = pool.get((int) (Math.random() * pool.size()));

        MobDefinition def = plugin.getMobRegistry().getAny(mobId);
        if (def == null) return;

        Location playerLoc = player.getLocation();
        Location target = randomProbeLocation(playerLoc,
                config.getMinDistance(),
                config.getMaxDistance());

        int level = NumberUtil.randomRange(config.getLevelMin(), config.getLevelMax());
        UUID playerUuid = player.getUniqueId();

        // The spawn happens later in a location task, so the definition, level and player UUID are
        // captured now.
        TaskUtil.runLocationTask(plugin, target, () -> {
            Location valid = findValidSpawnAt(target);
            if (valid == null) return;

            MobInstance instance = plugin.getMobFactory().spawnMob(def, valid, level);
            if (instance == null) return;

            // Added inside compute, so onMobRemoved cannot drop the set between lookup and add.
            spawnedByPlayer.compute(playerUuid, (ignored, existing) -> {
                Set<UUID> set = existing != null ? existing : ConcurrentHashMap.newKeySet();
                set.add(instance.getEntityUuid());
                return set;
            });
            spawningPlayerByMob.put(instance.getEntityUuid(), playerUuid);
        });
    }

    private boolean isConfiguredWorld(String worldName) {
        return config.getWorlds() == null || config.getWorlds().isEmpty()
                || config.getWorlds().contains(worldName);
    }

    private Location randomProbeLocation(Location playerLoc, int minDistance, int maxDistance) {
        double angle = Math.random() * Math.PI * 2;
        // Distance falls in [minDistance, maxDistance); if maxDistance < minDistance it is exactly
        // minDistance. For example, min 24 and max 48 at angle 0 moves x by 24 to 48. Y is replaced
        // later.
        double distance = minDistance + Math.random() * Math.max(0, maxDistance - minDistance);
        double x = playerLoc.getX() + Math.cos(angle) * distance;
        double z = playerLoc.getZ() + Math.sin(angle) * distance;
        return new Location(playerLoc.getWorld(), x, playerLoc.getY(), z);
    }

    private Location findValidSpawnAt(Location probe) {
        World world = probe.getWorld();
        // Chunk coordinates are block coordinates shifted right by 4, e.g. block x 37 gives chunk
        // 2; an unloaded chunk fails the probe instead of being loaded.
        if (world == null || !world.isChunkLoaded(probe.getBlockX() >> 4, probe.getBlockZ() >> 4)) return null;
        // One above the highest block puts the feet in the first space over the surface.
        int y = world.getHighestBlockYAt(probe.getBlockX(), probe.getBlockZ()) + 1;
        // Keep spawns off the nether roof
        if (world.getEnvironment() == World.Environment.NETHER && y >= 127) return null;
        // Centred so the mob stands in the middle of the block.
        Location spawn = new Location(world, probe.getBlockX() + 0.5, y, probe.getBlockZ() + 0.5);
        if (!SpawnValidator.isValidSpawnLocation(spawn)) return null;
        return spawn;
    }

    public void onMobRemoved(UUID mobUuid) {
        UUID playerUuid = spawningPlayerByMob.remove(mobUuid);
        // Mobs this manager did not spawn, or that stop cleared, end here.
        if (playerUuid == null) return;

        Set<UUID> spawned = spawnedByPlayer.get(playerUuid);
        if (spawned == null) return;

        spawned.remove(mobUuid);
        // The entry is dropped only if its set is still empty when the map entry is locked, so a
        // mob added meanwhile keeps it.
        if (spawned.isEmpty()) spawnedByPlayer.computeIfPresent(playerUuid, (ignored, set) -> set.isEmpty() ? null : set);
    }

    public void stop() {
        if (spawnTask != null) {
            spawnTask.cancel();
            spawnTask = null;
        }
        spawnedByPlayer.clear();
        spawningPlayerByMob.clear();
    }
}
