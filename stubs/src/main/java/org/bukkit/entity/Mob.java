// Stand-in for the Bukkit API: Mob, for the AxoMobs stand-in server.
package org.bukkit.entity;

public interface Mob extends LivingEntity {
    LivingEntity getTarget();

    void setTarget(LivingEntity target);
}
