// Stand-in for the Bukkit API: Fireball, for the AxoMobs stand-in server.
package org.bukkit.entity;

public interface Fireball extends Projectile {
}
