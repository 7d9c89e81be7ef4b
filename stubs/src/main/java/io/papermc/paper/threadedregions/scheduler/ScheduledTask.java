// Stand-in for Folia: ScheduledTask, for the AxoMobs stand-in server.
package io.papermc.paper.threadedregions.scheduler;

public interface ScheduledTask {
    /**
     * Returns nothing here, unlike Folia, whose cancel() reports a cancellation state.
     */
    void cancel();

    boolean isCancelled();
}
