// Stand-in for the Bukkit API: Item (a dropped item stack), for the AxoMobs stand-in server.
package org.bukkit.entity;

public interface Item extends Entity {
}
