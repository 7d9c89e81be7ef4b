package org.bralevan.api.provider;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

/**
 * Interface for external item plugin providers.
 */
public interface ItemProvider {

    /**
     * Gets the name of this provider.
     */
    String getName();

    /**
     * Gets an item by ID.
     */
    @Nullable
    ItemStack getItem(String id);

    /**
     * Checks if this provider is available.
     */
    boolean isAvailable();

    /**
     * Gets the item ID for an ItemStack.
     */
    @Nullable
    default String getId(ItemStack item) {
        // Default for providers that cannot map an ItemStack back to an ID, so callers must handle
        // null.
        return null;
    }
}
