// Stand-in server: the one tick queue behind Bukkit's scheduler and Folia's global, region and async schedulers.
package org.bralevan.standin;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;
import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.function.Consumer;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public final class StandinScheduler implements BukkitScheduler, GlobalRegionScheduler, RegionScheduler, AsyncScheduler {
    private final StandinServer server;
    private final PriorityQueue<Task> queue = new PriorityQueue<>((a, b) -> a.due != b.due ? Long.compare(a.due, b.due) : Long.compare(a.seq, b.seq));
    private long seq;

    StandinScheduler(StandinServer server) {
        this.server = server;
    }

    /** A task on the tick loop; an entity task runs only while its entity is valid, else its retired action. */
    final class Task implements BukkitTask, ScheduledTask {
        final Plugin owner;
        final Consumer<Task> body;
        final long period;
        final Entity entity;
        final Runnable retired;
        long due;
        final long seq;
        boolean cancelled;

        Task(Plugin owner, Consumer<Task> body, long delay, long period, Entity entity, Runnable retired) {
            this.owner = owner;
            this.body = body;
            this.period = period;
            this.entity = entity;
            this.retired = retired;
            this.due = server.currentTick() + Math.max(1, delay);
            this.seq = StandinScheduler.this.seq++;
        }

        @Override public void cancel() { cancelled = true; }
        @Override public boolean isCancelled() { return cancelled; }
    }

    Task schedule(Plugin plugin, Consumer<Task> body, long delay, long period, Entity entity, Runnable retired) {
        if (plugin == null || !plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register task while disabled: " + (plugin == null ? null : plugin.getName()));
        }
        Task task = new Task(plugin, body, delay, period <= 0 ? 0 : period, entity, retired);
        queue.add(task);
        return task;
    }

    /** Server-internal work on the tick loop, owned by no plug-in. */
    public void runLater(Runnable r, long delayTicks) {
        queue.add(new Task(null, t -> r.run(), delayTicks, 0, null, null));
    }

    /** Runs every task due by the current tick, in order; repeating ones come back after their period. */
    void tick() {
        long now = server.currentTick();
        List<Task> again = new ArrayList<>();
        while (!queue.isEmpty() && queue.peek().due <= now) {
            Task task = queue.poll();
            if (task.cancelled) continue;
            if (task.entity != null && !task.entity.isValid()) {
                task.cancelled = true;
                if (task.retired != null) run(task, t -> task.retired.run());
                continue;
            }
            run(task, task.body);
            if (task.period > 0 && !task.cancelled) {
                task.due = now + task.period;
                again.add(task);
            }
        }
        queue.addAll(again);
    }

    private void run(Task task, Consumer<Task> body) {
        try {
            body.accept(task);
        } catch (Throwable t) {
            server.printError("Task of " + (task.owner == null ? "the server" : task.owner.getName()) + " threw", t);
        }
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        for (Task task : queue) if (task.owner == plugin) task.cancelled = true;
        queue.removeIf(task -> task.cancelled);
    }

    // Bukkit
    @Override public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(plugin, t -> task.run(), 1, 0, null, null); }
    @Override public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(plugin, t -> task.run(), delay, 0, null, null); }
    @Override public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return schedule(plugin, t -> task.run(), delay, Math.max(1, period), null, null); }
    /**
     * Runs on the tick loop at the next tick, not on a worker thread as in Bukkit.
     */
    @Override public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) { return schedule(plugin, t -> task.run(), 1, 0, null, null); }

    // Folia global and region (one region here: the tick loop)
    @Override public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task) { return schedule(plugin, task::accept, 1, 0, null, null); }
    /**
     * Folia throws IllegalArgumentException for a delay below one; here it becomes one.
     */
    @Override public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, long delay) { return schedule(plugin, task::accept, delay, 0, null, null); }
    /**
     * Folia throws IllegalArgumentException for a delay or period below one; here both are raised
     * to one.
     */
    @Override public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long delay, long period) { return schedule(plugin, task::accept, delay, Math.max(1, period), null, null); }
    @Override public ScheduledTask run(Plugin plugin, Location location, Consumer<ScheduledTask> task) { return schedule(plugin, task::accept, 1, 0, null, null); }
    @Override public ScheduledTask runAtFixedRate(Plugin plugin, Location location, Consumer<ScheduledTask> task, long delay, long period) { return schedule(plugin, task::accept, delay, Math.max(1, period), null, null); }

    // Folia async: also on the tick loop, so runs stay deterministic
    @Override public ScheduledTask runNow(Plugin plugin, Consumer<ScheduledTask> task) { return schedule(plugin, task::accept, 1, 0, null, null); }
}
