// Stand-in for the Bukkit API: InventoryView, for the AxoMobs stand-in server.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface InventoryView {
    Inventory getTopInventory();

    Inventory getBottomInventory();

    HumanEntity getPlayer();

    /** The inventory a raw slot of this view belongs to, or null outside both. */
    Inventory getInventory(int rawSlot);

    /** The slot index inside the inventory the raw slot belongs to. */
    int convertSlot(int rawSlot);

    ItemStack getItem(int rawSlot);

    void setItem(int rawSlot, ItemStack item);

    ItemStack getCursor();
}
