/*
 * Adapter from the ItemProvider contract to ItemsAdder's CustomStack. getItem turns a namespaced
 * id into a stack, getId maps a stack back to its id, and both give null for blank, air or unknown
 * input. isAvailable tells callers whether ItemsAdder is enabled.
 */
package org.bralevan.integration.itemsadder;

import dev.lone.itemsadder.api.CustomStack;

import org.bralevan.api.provider.ItemProvider;
import org.bukkit.Bukkit;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

/**
 * Item provider "itemsadder": ids are ItemsAdder namespaced ids such as "namespace:item".
 */
public class ItemsAdderProvider implements ItemProvider {

    @Override
    public String getName() {
        return "itemsadder";
    }

    @Override
    public @Nullable ItemStack getItem(String id) {
        if (id == null || id.isBlank()) return null;
        // An unknown id gives no stack, so the caller falls back to its saved item.
        CustomStack stack = CustomStack.getInstance(id);
        return stack == null ? null : stack.getItemStack();
    }

    @Override
    public boolean isAvailable() {
        // Available while ItemsAdder is enabled.
        return Bukkit.getPluginManager().isPluginEnabled("ItemsAdder");
    }

    @Override
    public @Nullable String getId(ItemStack item) {
        // Null and air stacks are rejected before ItemsAdder is asked, so an empty slot maps to no
        // id.
        if (item == null || item.getType().isAir()) return null;
        CustomStack stack = CustomStack.byItemStack(item);
        return stack == null ? null : stack.getNamespacedID();
    }
}
