/*
 * Samples are kept per world UID in a concurrent map, which the global timer writes and get reads
 * from other threads. get returns nothing until start has run once. stop only cancels the timer,
 * so the last snapshots stay readable.
 */
package org.bralevan.util;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bralevan.AxoMobs;
import org.bukkit.Bukkit;
import org.bukkit.World;

/**
 * Snapshots each world's time and weather once a second on the global scheduler, so ability
 * conditions can read them from any entity thread without touching the world.
 */
public class WorldStateCache {

    public record State(long time, boolean storming) {}

    private final AxoMobs plugin;
    private final Map<UUID, State> states = new ConcurrentHashMap<>();
    private TaskUtil.CancelableTask task;

    public WorldStateCache(AxoMobs plugin) {
        this.plugin = plugin;
    }

    /**
     * Takes a first snapshot at once, then every 20 ticks. A second start replaces the timer.
     */
    public void start() {
        stop();
        // The first snapshot is taken on the caller's thread, so get has data before the timer
        // first fires 20 ticks later.
        refresh();
        task = TaskUtil.runGlobalTaskTimer(plugin, this::refresh, 20L, 20L);
    }

    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    /**
     * Null for a world not seen yet.
     */
    public State get(UUID worldUid) {
        return worldUid == null ? null : states.get(worldUid);
    }

    private void refresh() {
        for (World world : Bukkit.getWorlds()) {
            // put overwrites the previous sample, so each world holds only its latest time and
            // storm flag.
            states.put(world.getUID(), new State(world.getTime(), world.hasStorm()));
        }
        // Worlds that were unloaded are dropped.
        states.keySet().removeIf(uid -> Bukkit.getWorld(uid) == null);
    }
}
