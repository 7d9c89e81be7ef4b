// Stand-in for the Oraxen API: ItemBuilder, building an Oraxen item, for the AxoMobs stand-in server.
package io.th0rgal.oraxen.items;

import org.bukkit.inventory.ItemStack;

public class ItemBuilder {

    private final ItemStack item;

    public ItemBuilder(ItemStack item) {
        this.item = item.clone();
    }

    /** A fresh item on every call. */
    public ItemStack build() {
        return item.clone();
    }
}
