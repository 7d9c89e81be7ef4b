// Stand-in for the Bukkit API: Cancellable, for the AxoMobs stand-in server.
package org.bukkit.event;

public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancel);
}
