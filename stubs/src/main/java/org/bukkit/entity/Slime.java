// Stand-in for the Bukkit API: Slime, for the AxoMobs stand-in server.
package org.bukkit.entity;

public interface Slime extends Mob, Enemy {
}
