// Stand-in for the Bukkit API: InventoryDragEvent, for the AxoMobs stand-in server.
package org.bukkit.event.inventory;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryDragEvent extends InventoryInteractEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    private final ItemStack newCursor;
    /**
     * Stored but never read, whereas Bukkit exposes it through getOldCursor and also offers
     * setCursor and getInventorySlots.
     */
    private final ItemStack oldCursor;
    private final boolean rightClick;
    private final Map<Integer, ItemStack> addedItems;

    /** slots: raw slot -> the item that slot holds after the drag. */
    public InventoryDragEvent(InventoryView view, ItemStack newCursor, ItemStack oldCursor, boolean rightClick,
                              Map<Integer, ItemStack> slots) {
        super(view);
        this.newCursor = newCursor;
        this.oldCursor = oldCursor;
        this.rightClick = rightClick;
        this.addedItems = slots;
    }

    public Map<Integer, ItemStack> getNewItems() {
        return Collections.unmodifiableMap(addedItems);
    }

    public Set<Integer> getRawSlots() {
        return addedItems.keySet();
    }

    public ItemStack getCursor() {
        return newCursor;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
