// Stand-in for the Bukkit API: BukkitTask, for the AxoMobs stand-in server.
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();

    boolean isCancelled();
}
