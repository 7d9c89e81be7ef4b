// Stand-in for the Bukkit API: EventPriority, for the AxoMobs stand-in server.
package org.bukkit.event;

/** Listeners run from LOWEST to MONITOR. */
public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
