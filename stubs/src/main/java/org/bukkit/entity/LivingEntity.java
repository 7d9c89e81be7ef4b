// Stand-in for the Bukkit API: LivingEntity, for the AxoMobs stand-in server.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;

/**
 * Extends only Entity here; Bukkit's also extends Attributable, Damageable and ProjectileSource.
 */
public interface LivingEntity extends Entity {
    double getHealth();

    void setHealth(double health);

    AttributeInstance getAttribute(Attribute attribute);

    Player getKiller();

    Location getEyeLocation();

    EntityEquipment getEquipment();

    boolean addPotionEffect(PotionEffect effect);

    void setRemoveWhenFarAway(boolean remove);

    <T extends Projectile> T launchProjectile(Class<? extends T> projectile);
}
