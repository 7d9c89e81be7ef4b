// Stand-in for the Bukkit API: Listener, for the AxoMobs stand-in server.
package org.bukkit.event;

/** Marks a class whose @EventHandler methods take events. */
public interface Listener {
}
