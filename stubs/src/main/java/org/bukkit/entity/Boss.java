// Stand-in for the Bukkit API: Boss (marker type), for the AxoMobs stand-in server.
package org.bukkit.entity;

public interface Boss extends Entity {
}
