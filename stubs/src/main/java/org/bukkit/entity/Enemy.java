// Stand-in for the Bukkit API: Enemy (marker type), for the AxoMobs stand-in server.
package org.bukkit.entity;

public interface Enemy extends Entity {
}
