/*
 * Static entry points for scheduling work, each forwarding unchanged to whatever Platform.get()
 * returns, so callers never pick a scheduler themselves. Work can run globally, bound to a
 * location, bound to an entity or off the main thread; the repeating variants return a
 * CancelableTask for stopping them later.
 */
package org.bralevan.util;

import org.bralevan.platform.Platform;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Scheduling helpers that delegate to the current {@link Platform}.
 */
public final class TaskUtil {

    private TaskUtil() {}

    public static boolean isFolia() {
        return Platform.isFolia();
    }

    /** A handle to cancel a scheduled task. */
    public static class CancelableTask {
        /**
         * The action run on cancel, either a BukkitTask's own cancel or any runnable a platform
         * supplies.
         */
        private final Runnable cancel;

        public CancelableTask(BukkitTask task) {
            this(task::cancel);
        }

        public CancelableTask(Runnable cancel) {
            this.cancel = cancel;
        }

        /**
         * Each call runs the action again; the handle itself keeps no cancelled flag.
         */
        public void cancel() {
            cancel.run();
        }
    }

    // ==== Global tasks ====

    public static void runGlobalTask(Plugin plugin, Runnable task) {
        Platform.get().runGlobalTask(plugin, task);
    }

    public static void runGlobalTaskLater(Plugin plugin, Runnable task, long delayTicks) {
        Platform.get().runGlobalTaskLater(plugin, task, delayTicks);
    }

    /**
     * Delay and period are counted in ticks and passed through as given.
     */
    public static CancelableTask runGlobalTaskTimer(Plugin plugin, Runnable task, long delayTicks, long periodTicks) {
        return Platform.get().runGlobalTaskTimer(plugin, task, delayTicks, periodTicks);
    }

    // ==== Region tasks (location-bound) ====

    public static void runLocationTask(Plugin plugin, Location location, Runnable task) {
        Platform.get().runLocationTask(plugin, location, task);
    }

    public static CancelableTask runLocationTaskTimer(Plugin plugin, Location location, Runnable task, long delayTicks, long periodTicks) {
        return Platform.get().runLocationTaskTimer(plugin, location, task, delayTicks, periodTicks);
    }

    // ==== Entity tasks ====

    public static void runEntityTask(Plugin plugin, Entity entity, Runnable task) {
        Platform.get().runEntityTask(plugin, entity, task);
    }

    /**
     * Same tick units as the other timers, though the parameters here are named delay and period.
     */
    public static CancelableTask runEntityTaskTimer(Plugin plugin, Entity entity, Runnable task, long delay, long period) {
        return Platform.get().runEntityTaskTimer(plugin, entity, task, delay, period);
    }

    // ==== Async ====

    public static void runAsync(Plugin plugin, Runnable task) {
        Platform.get().runAsync(plugin, task);
    }
}
