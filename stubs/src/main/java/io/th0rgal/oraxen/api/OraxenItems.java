// Stand-in for the Oraxen API: OraxenItems, custom items by id, for the AxoMobs stand-in server.
package io.th0rgal.oraxen.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.th0rgal.oraxen.items.ItemBuilder;

import org.bukkit.inventory.ItemStack;

public final class OraxenItems {

    // Registered items by id, each kept as a single item.
    private static final Map<String, ItemStack> ITEMS = new ConcurrentHashMap<>();

    private OraxenItems() {}

    /** Registers (or replaces) an item; the console's `item oraxen` verb calls this. */
    public static void register(String id, ItemStack item) {
        ItemStack copy = item.clone();
        copy.setAmount(1);
        ITEMS.put(id, copy);
    }

    /** A builder for the item with this id, or null when there is none. */
    public static ItemBuilder getItemById(String id) {
        ItemStack item = id == null ? null : ITEMS.get(id);
        return item == null ? null : new ItemBuilder(item);
    }

    /** The id of the registered item this stack is one of (amount aside), or null. */
    public static String getIdByItem(ItemStack stack) {
        // Matches by equality with each registered item, unlike Oraxen, which reads the id stored
        // in the item's own data.
        if (stack == null) return null;
        ItemStack probe = stack.clone();
        probe.setAmount(1);
        for (Map.Entry<String, ItemStack> entry : ITEMS.entrySet()) {
            if (entry.getValue().equals(probe)) return entry.getKey();
        }
        return null;
    }
}
