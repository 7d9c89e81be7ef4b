/*
 * Adapter from ItemProvider to Oraxen. getItem builds a stack from an Oraxen id, getId maps a
 * stack back to its id, and blank ids or air give null. isAvailable reports whether Oraxen is
 * enabled.
 */
package org.bralevan.integration.oraxen;

import io.th0rgal.oraxen.api.OraxenItems;
import io.th0rgal.oraxen.items.ItemBuilder;

import org.bralevan.api.provider.ItemProvider;
import org.bukkit.Bukkit;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

/**
 * Item provider "oraxen": ids are Oraxen item ids.
 */
public class OraxenProvider implements ItemProvider {

    @Override
    public String getName() {
        return "oraxen";
    }

    @Override
    public @Nullable ItemStack getItem(String id) {
        if (id == null || id.isBlank()) return null;
        // Each call builds a fresh stack from the Oraxen item builder. An unknown id gives null.
        ItemBuilder builder = OraxenItems.getItemById(id);
        return builder == null ? null : builder.build();
    }

    @Override
    public boolean isAvailable() {
        // Available while Oraxen is enabled.
        return Bukkit.getPluginManager().isPluginEnabled("Oraxen");
    }

    @Override
    public @Nullable String getId(ItemStack item) {
        if (item == null || item.getType().isAir()) return null;
        // Whatever Oraxen returns for the stack is passed through unchanged.
        return OraxenItems.getIdByItem(item);
    }
}
