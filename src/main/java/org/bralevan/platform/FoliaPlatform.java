/*
 * Sends the plugin's scheduling calls to Folia's region-aware schedulers in place of
 * PaperPlatform's. Every method first checks that the plugin is enabled, because a disabled plugin
 * cannot schedule. The timer methods wrap Folia's ScheduledTask in TaskUtil.CancelableTask, so
 * callers cancel without Folia types, and null means nothing was scheduled.
 */
package org.bralevan.platform;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import org.bralevan.util.TaskUtil;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

/**
 * Paper's component methods with every task on Folia's schedulers: global work on the global
 * region, location work on the region owning that location, entity work on the entity's own
 * scheduler. Bukkit's scheduler is not used here, because Folia does not support it.
 */
public class FoliaPlatform extends PaperPlatform {

    /**
     * Folia rejects delays and periods below one tick, so they are raised to one.
     */
    private static long ticks(long value) {
        // For example, a delay of 0 or -5 becomes 1, while 20 stays 20.
        return Math.max(1L, value);
    }

    @Override
    public void runGlobalTask(Plugin plugin, Runnable task) {
        // Scheduling for a disabled plugin throws in Folia too, so the task is dropped instead.
        if (plugin.isEnabled()) Bukkit.getGlobalRegionScheduler().run(plugin, scheduled -> task.run());
    }

    @Override
    public void runGlobalTaskLater(Plugin plugin, Runnable task, long delayTicks) {
        // A delay of zero or less means the next tick.
        if (plugin.isEnabled()) Bukkit.getGlobalRegionScheduler().runDelayed(plugin, scheduled -> task.run(), ticks(delayTicks));
    }

    @Override
    public TaskUtil.CancelableTask runGlobalTaskTimer(Plugin plugin, Runnable task, long delayTicks, long periodTicks) {
        // Null means nothing was scheduled, as on Spigot.
        if (!plugin.isEnabled()) return null;
        // The task first runs after the delay, then once per period, on the global region thread.
        ScheduledTask scheduled = Bukkit.getGlobalRegionScheduler()
                .runAtFixedRate(plugin, t -> task.run(), ticks(delayTicks), ticks(periodTicks));
        return handle(scheduled);
    }

    @Override
    public void runLocationTask(Plugin plugin, Location location, Runnable task) {
        // A location without a world has no owning region, so the task is dropped.
        if (location == null || location.getWorld() == null) return;
        // While disabled the task can only run inline, and only on the thread owning that
        // location; otherwise it is dropped.
        if (!plugin.isEnabled()) { if (owns(location)) task.run(); return; }
        Bukkit.getRegionScheduler().run(plugin, location, scheduled -> task.run());
    }

    @Override
    public TaskUtil.CancelableTask runLocationTaskTimer(Plugin plugin, Location location, Runnable task, long delayTicks, long periodTicks) {
        // The same missing-world rule applies, and the result is null instead of a task handle.
        if (location == null || location.getWorld() == null || !plugin.isEnabled()) return null;
        ScheduledTask scheduled = Bukkit.getRegionScheduler()
                .runAtFixedRate(plugin, location, t -> task.run(), ticks(delayTicks), ticks(periodTicks));
        return handle(scheduled);
    }

    @Override
    public void runEntityTask(Plugin plugin, Entity entity, Runnable task) {
        if (entity == null) return;
        if (!plugin.isEnabled()) { if (owns(entity)) task.run(); return; }
        // No retired callback: a task for an entity that is removed before it runs is skipped.
        entity.getScheduler().run(plugin, scheduled -> task.run(), null);
    }

    @Override
    public TaskUtil.CancelableTask runEntityTaskTimer(Plugin plugin, Entity entity, Runnable task, long delay, long period) {
        // A null entity gives null, as a retired one does.
        if (entity == null || !plugin.isEnabled()) return null;
        // The scheduler answers null when the entity is already retired.
        ScheduledTask scheduled = entity.getScheduler()
                .runAtFixedRate(plugin, t -> task.run(), null, ticks(delay), ticks(period));
        return handle(scheduled);
    }

    @Override
    public void runAsync(Plugin plugin, Runnable task) {
        // runNow starts the task right away on Folia's async pool, off every region thread.
        if (plugin.isEnabled()) Bukkit.getAsyncScheduler().runNow(plugin, scheduled -> task.run());
    }

    private static TaskUtil.CancelableTask handle(ScheduledTask scheduled) {
        // cancel goes straight to Folia's ScheduledTask.cancel.
        return scheduled == null ? null : new TaskUtil.CancelableTask(scheduled::cancel);
    }
}
