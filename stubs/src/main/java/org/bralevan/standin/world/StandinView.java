// Stand-in server: what a player has open: a top inventory over the player's own (raw slots past the top are the player's).
package org.bralevan.standin.world;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

final class StandinView implements InventoryView {
    final StandinPlayer player;
    final StandinInventory top;

    StandinView(StandinPlayer player, StandinInventory top) {
        this.player = player;
        this.top = top;
    }

    @Override public Inventory getTopInventory() { return top; }
    @Override public Inventory getBottomInventory() { return player.inventory; }
    @Override public HumanEntity getPlayer() { return player; }
    /**
     * Only the 36 storage slots follow the top here, so armor and off hand have no raw slot,
     * unlike the game's own player view, where raw slots 5 to 8 are the armor and 45 is the off
     * hand.
     */
    public int countSlots() { return top.getSize() + 36; }

    @Override
    public Inventory getInventory(int rawSlot) {
        if (rawSlot < 0 || rawSlot >= countSlots()) return null;
        return rawSlot < top.getSize() ? top : player.inventory;
    }

    /** For a top of size N: raw N..N+26 are the player's slots 9..35, N+27..N+35 the hotbar 0..8. */
    @Override
    public int convertSlot(int rawSlot) {
        if (rawSlot < top.getSize()) return rawSlot;
        int i = rawSlot - top.getSize();
        return i < 27 ? i + 9 : i - 27;
    }

    @Override
    public ItemStack getItem(int rawSlot) {
        Inventory inventory = getInventory(rawSlot);
        return inventory == null ? null : inventory.getItem(convertSlot(rawSlot));
    }

    @Override
    public void setItem(int rawSlot, ItemStack item) {
        Inventory inventory = getInventory(rawSlot);
        if (inventory != null) inventory.setItem(convertSlot(rawSlot), item);
    }

    @Override public ItemStack getCursor() { return player.getItemOnCursor(); }
}
