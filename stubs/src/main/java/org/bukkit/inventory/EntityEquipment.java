// Stand-in for the Bukkit API: EntityEquipment, for the AxoMobs stand-in server.
package org.bukkit.inventory;

/**
 * Has only setters; Bukkit's also has the matching getters.
 */
public interface EntityEquipment {
    void setHelmet(ItemStack item);

    void setChestplate(ItemStack item);

    void setLeggings(ItemStack item);

    void setBoots(ItemStack item);

    void setItemInMainHand(ItemStack item);

    void setItemInOffHand(ItemStack item);

    void setHelmetDropChance(float chance);

    void setChestplateDropChance(float chance);

    void setLeggingsDropChance(float chance);

    void setBootsDropChance(float chance);

    void setItemInMainHandDropChance(float chance);

    void setItemInOffHandDropChance(float chance);
}
