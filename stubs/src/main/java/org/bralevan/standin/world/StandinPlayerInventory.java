// Stand-in server: a player's inventory (0-8 hotbar, 9-35 main, 36-39 boots to helmet, 40 off hand) and held slot.
package org.bralevan.standin.world;

import net.kyori.adventure.text.Component;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandinPlayerInventory extends StandinInventory implements PlayerInventory {
    static final int OFF_HAND = 40;
    private final StandinPlayer player;
    int held;

    StandinPlayerInventory(StandinPlayer player) {
        super(player, 41, Component.text("Inventory"), true);
        this.player = player;
    }

    static int slotOf(EquipmentSlot slot, StandinPlayerInventory inventory) {
        return switch (slot) {
            case HAND -> inventory.held;
            case OFF_HAND -> OFF_HAND;
            case FEET -> 36;
            case LEGS -> 37;
            case CHEST -> 38;
            default -> 39;
        };
    }

    @Override int storageSize() { return 36; }

    private static ItemStack orAir(ItemStack item) { return item == null ? new ItemStack(Material.AIR) : item; }

    @Override public ItemStack getItemInMainHand() { return orAir(getItem(held)); }
    @Override public void setItemInMainHand(ItemStack item) { setItem(held, item); }
    @Override public ItemStack getItemInOffHand() { return orAir(getItem(OFF_HAND)); }
    @Override public HumanEntity getHolder() { return player; }
}
