// Stand-in for the Bukkit API: PlayerInventory, for the AxoMobs stand-in server.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface PlayerInventory extends Inventory {
    ItemStack getItemInMainHand();

    void setItemInMainHand(ItemStack item);

    ItemStack getItemInOffHand();

    @Override
    HumanEntity getHolder();
}
