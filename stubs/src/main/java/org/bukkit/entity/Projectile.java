// Stand-in for the Bukkit API: Projectile, for the AxoMobs stand-in server.
package org.bukkit.entity;

public interface Projectile extends Entity {
}
