// Stand-in server: Folia's per-entity scheduler over the server's tick queue.
package org.bralevan.standin;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;
import java.util.function.Consumer;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

public final class StandinEntityScheduler implements EntityScheduler {
    private final Entity entity;

    public StandinEntityScheduler(Entity entity) {
        this.entity = entity;
    }

    @Override
    public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired) {
        return runAtFixedRate(plugin, task, retired, 1, 0);
    }

    @Override
    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired, long delay, long period) {
        // Like Folia, only a removed (retired) entity refuses tasks; one still being spawned runs them once added.
        if (entity.isDead()) return null;
        // Folia rejects a delay or period below one; here the delay rises to one and such a period
        // runs once.
        return StandinServer.get().scheduler().schedule(plugin, task::accept, delay, period, entity, retired);
    }
}
