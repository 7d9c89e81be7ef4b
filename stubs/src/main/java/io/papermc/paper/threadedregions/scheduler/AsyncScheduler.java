// Stand-in for Folia: AsyncScheduler (run on the stand-in's tick loop), for the AxoMobs stand-in server.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;
import org.bukkit.plugin.Plugin;

/**
 * Only runNow here; Folia's also has delayed and fixed-rate runs timed with a TimeUnit.
 */
public interface AsyncScheduler {
    ScheduledTask runNow(Plugin plugin, Consumer<ScheduledTask> task);
}
