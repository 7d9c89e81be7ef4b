// Stand-in for the ItemsAdder API: CustomStack, custom items by namespaced id, for the AxoMobs stand-in server.
package dev.lone.itemsadder.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.inventory.ItemStack;

public final class CustomStack {

    // Registered items by id, each kept as a single item.
    private static final Map<String, ItemStack> ITEMS = new ConcurrentHashMap<>();

    private final String id;
    private final ItemStack item;

    private CustomStack(String id, ItemStack item) {
        this.id = id;
        this.item = item;
    }

    /** Registers (or replaces) a custom item; the console's `item itemsadder` verb calls this. */
    public static void register(String id, ItemStack item) {
        ITEMS.put(id, single(item));
    }

    /** The custom item with this id, or null when there is none. */
    public static CustomStack getInstance(String id) {
        ItemStack item = id == null ? null : ITEMS.get(id);
        return item == null ? null : new CustomStack(id, item);
    }

    /** The custom item this stack is one of (amount aside), or null for any other item. */
    public static CustomStack byItemStack(ItemStack stack) {
        if (stack == null) return null;
        ItemStack probe = single(stack);
        for (Map.Entry<String, ItemStack> entry : ITEMS.entrySet()) {
            // This matches on equality of the whole item, so a renamed or damaged copy is not
            // found, unlike ItemsAdder, which reads the id stored in the item.
            if (entry.getValue().equals(probe)) return new CustomStack(entry.getKey(), entry.getValue());
        }
        return null;
    }

    /** A fresh copy of the item, amount 1. */
    public ItemStack getItemStack() {
        return item.clone();
    }

    public String getNamespacedID() {
        return id;
    }

    private static ItemStack single(ItemStack stack) {
        ItemStack copy = stack.clone();
        copy.setAmount(1);
        return copy;
    }
}
