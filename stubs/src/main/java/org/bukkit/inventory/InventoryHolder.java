// Stand-in for the Bukkit API: InventoryHolder, for the AxoMobs stand-in server.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
