// Stand-in for the Bukkit API: Golem (marker type), for the AxoMobs stand-in server.
package org.bukkit.entity;

public interface Golem extends Entity {
}
