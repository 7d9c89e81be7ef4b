/*
 * Shows a mob's equipment in six fixed positions of an editor inventory and reads it back.
 * populateEquipment fills positions 20–23 (armour) and 29–30 (hands). Each position gets a clone
 * of the stored item, or an item the plugin's integration manager resolves from a source and id,
 * or a tagged glass-pane placeholder. extractEquipment reads the same positions and treats
 * placeholders and air as empty. It keeps a previous slot's source and id only when the position
 * still shows the placeholder or an item equal to what that source and id resolve to.
 * restorePlaceholder and getTargetSlotForItem support moving items into and out of these
 * positions.
 */
package org.bralevan.menu.editor;

import java.util.List;
import java.util.Map;

import org.bralevan.AxoMobs;
import org.bralevan.equipment.EquipmentConfig;
import org.bralevan.platform.Platform;
import org.bralevan.util.Keys;
import org.bralevan.util.TextUtil;
import org.bukkit.Material;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class EquipmentEditorMenu {

    /**
     * Map.of builds an immutable map, so getSlotMap can return it directly without callers
     * changing it. Its keys must match the position literals used in populateEquipment,
     * extractEquipment, restorePlaceholder and getTargetSlotForItem.
     */
    private static final Map<Integer, EquipmentSlot> SLOT_MAP = Map.of(
            20, EquipmentSlot.HEAD,
            21, EquipmentSlot.CHEST,
            22, EquipmentSlot.LEGS,
            23, EquipmentSlot.FEET,
            29, EquipmentSlot.HAND,
            30, EquipmentSlot.OFF_HAND);

    /**
     * Only the six mapped positions return true; every other position in the menu is treated as a
     * non-equipment slot.
     */
    public static boolean isEquipmentSlot(int slot) {
        return SLOT_MAP.containsKey(slot);
    }

    /**
     * Returns null for any position outside the six mapped ones.
     */
    public static EquipmentSlot getEquipmentSlot(int slot) {
        return SLOT_MAP.get(slot);
    }

    public static Map<Integer, EquipmentSlot> getSlotMap() {
        return SLOT_MAP;
    }

    /**
     * Without a plugin, resolveSlot cannot look up items by source and id. A slot whose stored
     * item is null or air therefore shows a placeholder even when it has a source and id.
     */
    public static void populateEquipment(Inventory inv, EquipmentConfig config) {
        populateEquipment(null, inv, config);
    }

    /**
     * A null config puts placeholders in all six positions. For each slot the order of preference
     * is a non-air stored item, then the integration-resolved item, then a placeholder labelled
     * with that slot's name.
     */
    public static void populateEquipment(AxoMobs plugin, Inventory inv, EquipmentConfig config) {
        setItemOrPlaceholder(
                inv,
                20,
                resolveSlot(
                        plugin,
                        config != null ? config.getHelmet() : null,
                        config != null ? config.getHelmetSource() : null,
                        config != null ? config.getHelmetId() : null),
                "Casco",
                Material.GRAY_STAINED_GLASS_PANE);
        setItemOrPlaceholder(
                inv,
                21,
                resolveSlot(
                        plugin,
                        config != null ? config.getChestplate() : null,
                        config != null ? config.getChestplateSource() : null,
                        config != null ? config.getChestplateId() : null),
                "Peto",
                Material.GRAY_STAINED_GLASS_PANE);
        setItemOrPlaceholder(
                inv,
                22,
                resolveSlot(
                        plugin,
                        config != null ? config.getLeggings() : null,
                        config != null ? config.getLeggingsSource() : null,
                        config != null ? config.getLeggingsId() : null),
                "Pantalones",
                Material.GRAY_STAINED_GLASS_PANE);
        setItemOrPlaceholder(
                inv,
                23,
                resolveSlot(
                        plugin,
                        config != null ? config.getBoots() : null,
                        config != null ? config.getBootsSource() : null,
                        config != null ? config.getBootsId() : null),
                "Botas",
                Material.GRAY_STAINED_GLASS_PANE);
        setItemOrPlaceholder(
                inv,
                29,
                resolveSlot(
                        plugin,
                        config != null ? config.getMainHand() : null,
                        config != null ? config.getMainHandSource() : null,
                        config != null ? config.getMainHandId() : null),
                "Mano Principal",
                Material.GRAY_STAINED_GLASS_PANE);
        setItemOrPlaceholder(
                inv,
                30,
                resolveSlot(
                        plugin,
                        config != null ? config.getOffHand() : null,
                        config != null ? config.getOffHandSource() : null,
                        config != null ? config.getOffHandId() : null),
                "Mano Secundaria",
                Material.GRAY_STAINED_GLASS_PANE);
    }

    /**
     * A concrete non-air item always wins. The integration lookup runs only when the item is null
     * or air and plugin, source and id are all non-null. Otherwise the null or air item comes back
     * unchanged, and setItemOrPlaceholder turns it into a placeholder.
     */
    private static ItemStack resolveSlot(AxoMobs plugin, ItemStack item, String source, String id) {
        if (item != null && item.getType() != Material.AIR) {
            return item;
        }
        if (plugin == null || source == null || id == null) {
            return item;
        }
        return plugin.getIntegrationManager().resolveItem(item, source, id);
    }

    private static void setItemOrPlaceholder(Inventory inv, int slot, ItemStack item, String label,
            Material glassMat) {
        if (item != null && item.getType() != Material.AIR) {
            // The clone gives the menu its own copy, so edits to the stack inside the inventory do
            // not reach the stack held by the config.
            inv.setItem(slot, item.clone());
        } else {
            ItemStack ph = new ItemStack(glassMat);
            ItemMeta meta = ph.getItemMeta();
            // The name, lore and tag are applied only when the material supplies meta.
            if (meta != null) {
                Platform.get().displayName(meta, TextUtil.parse("<gray><i>" + label + " (Vacío)</i>"));
                Platform.get().lore(meta, List.of(TextUtil.parse("<yellow>Arrastra aquí un ítem para equipar")));
                // isPlaceholder looks for this tag value under Keys.menu(), so extraction and
                // cleanItem treat this pane as an empty slot rather than as equipment.
                meta.getPersistentDataContainer().set(Keys.menu(), PersistentDataType.STRING, "placeholder");
                ph.setItemMeta(meta);
            }
            inv.setItem(slot, ph);
        }
    }

    /**
     * With no plugin and no previous config, every extracted slot has a null source and id and
     * holds a plain copy of whatever is in the position.
     */
    public static EquipmentConfig extractEquipment(Inventory inv) {
        return extractEquipment(null, inv);
    }

    public static EquipmentConfig extractEquipment(AxoMobs plugin, Inventory inv) {
        return extractEquipment(plugin, inv, null);
    }

    /**
     * previous supplies each slot's earlier item, source and id, so an integration-backed slot
     * that the player left alone survives the round trip through the menu. The result always has
     * all six slots, with null items for empty positions.
     */
    public static EquipmentConfig extractEquipment(AxoMobs plugin, Inventory inv, EquipmentConfig previous) {
        SlotValue helmet = extractSlot(plugin, inv.getItem(20),
                previous != null ? previous.getHelmet() : null,
                previous != null ? previous.getHelmetSource() : null,
                previous != null ? previous.getHelmetId() : null);
        SlotValue chestplate = extractSlot(plugin, inv.getItem(21),
                previous != null ? previous.getChestplate() : null,
                previous != null ? previous.getChestplateSource() : null,
                previous != null ? previous.getChestplateId() : null);
        SlotValue leggings = extractSlot(plugin, inv.getItem(22),
                previous != null ? previous.getLeggings() : null,
                previous != null ? previous.getLeggingsSource() : null,
                previous != null ? previous.getLeggingsId() : null);
        SlotValue boots = extractSlot(plugin, inv.getItem(23),
                previous != null ? previous.getBoots() : null,
                previous != null ? previous.getBootsSource() : null,
                previous != null ? previous.getBootsId() : null);
        SlotValue mainHand = extractSlot(plugin, inv.getItem(29),
                previous != null ? previous.getMainHand() : null,
                previous != null ? previous.getMainHandSource() : null,
                previous != null ? previous.getMainHandId() : null);
        SlotValue offHand = extractSlot(plugin, inv.getItem(30),
                previous != null ? previous.getOffHand() : null,
                previous != null ? previous.getOffHandSource() : null,
                previous != null ? previous.getOffHandId() : null);
        return new EquipmentConfig(
                helmet.item(), chestplate.item(), leggings.item(), boots.item(), mainHand.item(), offHand.item(),
                helmet.source(), chestplate.source(), leggings.source(), boots.source(), mainHand.source(), offHand.source(),
                helmet.id(), chestplate.id(), leggings.id(), boots.id(), mainHand.id(), offHand.id());
    }

    /**
     * Worked cases. The previous helmet has a source and id, and position 20 still shows the
     * placeholder, so the previous triple is kept. If the player places an item equal to the
     * resolved one, the previous triple is also kept, so the reference is not replaced by a copy.
     * Any other item replaces it and drops the source and id.
     */
    private static SlotValue extractSlot(AxoMobs plugin, ItemStack rawCurrent, ItemStack prevItem, String prevSource, String prevId) {
        if (prevSource == null || prevId == null) {
            // With no integration reference, the slot is simply the current item, or null for a
            // placeholder, null or air.
            return new SlotValue(cleanItem(rawCurrent), null, null);
        }
        if (isPlaceholder(rawCurrent)) {
            return new SlotValue(prevItem, prevSource, prevId);
        }
        ItemStack current = cleanItem(rawCurrent);
        // Re-renders the previous value the same way populateEquipment did, so the comparison is
        // against what the menu originally showed. Without a plugin this is prevItem itself.
        ItemStack rendered = resolveSlot(plugin, prevItem, prevSource, prevId);
        // ItemStack.equals compares type, amount and meta, so a renamed or re-stacked item counts
        // as a change and loses its source and id.
        if (current != null && rendered != null && current.equals(rendered)) {
            return new SlotValue(prevItem, prevSource, prevId);
        }
        return new SlotValue(current, null, null);
    }

    /**
     * Carries one slot's item, source and id from extractSlot into the EquipmentConfig
     * constructor.
     */
    private record SlotValue(ItemStack item, String source, String id) {}

    /**
     * Null and air also count as placeholders, which is what lets cleanItem map empty positions to
     * null. The tag comparison ignores case. An item with meta but no menu tag is a real item.
     */
    public static boolean isPlaceholder(ItemStack item) {
        if (item == null || item.getType() == Material.AIR)
            return true;
        if (item.hasItemMeta()) {
            PersistentDataContainer pdc = item.getItemMeta().getPersistentDataContainer();
            if (pdc.has(Keys.menu(), PersistentDataType.STRING)) {
                return "placeholder".equalsIgnoreCase(pdc.get(Keys.menu(), PersistentDataType.STRING));
            }
        }
        return false;
    }

    /**
     * Positions outside the six mapped ones are ignored. The others get back their labelled empty
     * pane, for example after the item in them is taken out.
     */
    public static void restorePlaceholder(Inventory inv, int slot) {
        switch (slot) {
            case 20 -> setItemOrPlaceholder(inv, 20, null, "Casco", Material.GRAY_STAINED_GLASS_PANE);
            case 21 -> setItemOrPlaceholder(inv, 21, null, "Peto", Material.GRAY_STAINED_GLASS_PANE);
            case 22 -> setItemOrPlaceholder(inv, 22, null, "Pantalones", Material.GRAY_STAINED_GLASS_PANE);
            case 23 -> setItemOrPlaceholder(inv, 23, null, "Botas", Material.GRAY_STAINED_GLASS_PANE);
            case 29 -> setItemOrPlaceholder(inv, 29, null, "Mano Principal", Material.GRAY_STAINED_GLASS_PANE);
            case 30 -> setItemOrPlaceholder(inv, 30, null, "Mano Secundaria", Material.GRAY_STAINED_GLASS_PANE);
        }
    }

    /**
     * Picks a position from the material name's suffix, testing in order, so the first matching
     * rule wins. For example, PLAYER_HEAD ends in _HEAD and goes to 20, SHIELD goes to 30, and
     * DIAMOND_SWORD matches nothing and falls back to main hand 29. Null or air also gives 29.
     */
    public static int getTargetSlotForItem(ItemStack item) {
        if (item == null || item.getType().isAir())
            return 29;
        String name = item.getType().name();
        if (name.endsWith("_HELMET") || name.endsWith("_HEAD") || name.endsWith("_CAP") || name.contains("SKULL"))
            return 20;
        if (name.endsWith("_CHESTPLATE") || name.endsWith("_TUNIC") || name.equals("ELYTRA"))
            return 21;
        if (name.endsWith("_LEGGINGS") || name.endsWith("_PANTS"))
            return 22;
        if (name.endsWith("_BOOTS"))
            return 23;
        if (name.equals("SHIELD") || name.equals("TOTEM_OF_UNDYING"))
            return 30;
        return 29;
    }

    /**
     * Returns null for a placeholder, null or air, and otherwise a copy, so the extracted config
     * never shares stacks with the inventory. Null never reaches clone because isPlaceholder
     * returns true for it.
     */
    private static ItemStack cleanItem(ItemStack item) {
        if (isPlaceholder(item)) {
            return null;
        }
        return item.clone();
    }
}
