// Stand-in server: a living entity's EntityEquipment (six slots with drop chances).
package org.bralevan.standin.world;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

final class StandinEquipment implements EntityEquipment {
    static final EquipmentSlot[] SLOTS = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET,
            EquipmentSlot.HAND, EquipmentSlot.OFF_HAND};

    private final StandinLiving holder;
    private final Map<EquipmentSlot, ItemStack> items = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, Float> chances = new EnumMap<>(EquipmentSlot.class);

    StandinEquipment(StandinLiving holder) {
        this.holder = holder;
    }

    public ItemStack getItem(EquipmentSlot slot) {
        if (holder instanceof StandinPlayer p) return p.inventory.getItem(StandinPlayerInventory.slotOf(slot, p.inventory));
        // An empty slot on a non-player gives null in this stub, whereas Bukkit's getItem returns
        // an air stack.
        ItemStack item = items.get(slot);
        return item == null ? null : item.clone();
    }

    public void setItem(EquipmentSlot slot, ItemStack item) {
        ItemStack copy = item == null || item.getType().isAir() ? null : item.clone();
        if (holder instanceof StandinPlayer p) p.inventory.setItem(StandinPlayerInventory.slotOf(slot, p.inventory), copy);
        else if (copy == null) items.remove(slot);
        else items.put(slot, copy);
    }

    /** Vanilla's 8.5 % unless set. */
    public float getDropChance(EquipmentSlot slot) { return chances.getOrDefault(slot, 0.085f); }
    /**
     * The chance is stored for any holder, players included, whereas Bukkit rejects drop chances
     * on entities that are not mobs.
     */
    public void setDropChance(EquipmentSlot slot, float chance) { chances.put(slot, chance); }

    @Override public void setHelmet(ItemStack item) { setItem(EquipmentSlot.HEAD, item); }
    @Override public void setChestplate(ItemStack item) { setItem(EquipmentSlot.CHEST, item); }
    @Override public void setLeggings(ItemStack item) { setItem(EquipmentSlot.LEGS, item); }
    @Override public void setBoots(ItemStack item) { setItem(EquipmentSlot.FEET, item); }
    @Override public void setItemInMainHand(ItemStack item) { setItem(EquipmentSlot.HAND, item); }
    @Override public void setItemInOffHand(ItemStack item) { setItem(EquipmentSlot.OFF_HAND, item); }
    @Override public void setHelmetDropChance(float chance) { setDropChance(EquipmentSlot.HEAD, chance); }
    @Override public void setChestplateDropChance(float chance) { setDropChance(EquipmentSlot.CHEST, chance); }
    @Override public void setLeggingsDropChance(float chance) { setDropChance(EquipmentSlot.LEGS, chance); }
    @Override public void setBootsDropChance(float chance) { setDropChance(EquipmentSlot.FEET, chance); }
    @Override public void setItemInMainHandDropChance(float chance) { setDropChance(EquipmentSlot.HAND, chance); }
    @Override public void setItemInOffHandDropChance(float chance) { setDropChance(EquipmentSlot.OFF_HAND, chance); }
}
