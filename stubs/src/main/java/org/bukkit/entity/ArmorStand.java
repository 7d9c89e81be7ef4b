// Stand-in for the Bukkit API: ArmorStand, for the AxoMobs stand-in server.
package org.bukkit.entity;

public interface ArmorStand extends LivingEntity {
}
