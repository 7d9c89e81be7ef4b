/*
 * Tests EquipmentConfig and ItemSerializer without a server. The first test reads one slot in each
 * form and checks which item, source and id the slot keeps. The forms are a name, a provider map
 * with a fallback material, a provider map with a saved item, a bare provider map and a type map.
 * The second test covers reading names, base64 strings and maps, and serialize replacing a whole
 * slot.
 */
package org.bralevan.equipment;

import static org.bralevan.StandinTest.yaml;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

class EquipmentConfigTest {

    private static List<Object> slot(ItemStack item, String source, String id) {
        return Arrays.asList(item == null ? null : item.getType(), source, id);
    }

    @Test
    void slotsParseEachFormAndKeepFallbacks() {
        ItemStack named = new ItemStack(Material.GOLDEN_LEGGINGS);
        ItemMeta meta = named.getItemMeta();
        meta.setDisplayName("Oro");
        named.setItemMeta(meta);
        // The display name makes the decoded item comparable by equality, including its meta.
        String b64 = ItemSerializer.toBase64(named);
        EquipmentConfig eq = EquipmentConfig.fromConfig(yaml("""
                helmet: iron_helmet
                chestplate: {provider: itemsadder, id: ruby_chest, material: DIAMOND_CHESTPLATE}
                leggings: {source: oraxen, id: gold, base64: '%s'}
                boots: {source: itemsadder, id: ruby_boots}
                main_hand: STONE_SWORD
                main-hand: DIAMOND_SWORD
                off_hand: {type: SHIELD}
                """.formatted(b64)));
        assertEquals(slot(eq.getHelmet(), null, null), Arrays.asList(Material.IRON_HELMET, null, null));
        assertEquals(slot(eq.getChestplate(), eq.getChestplateSource(), eq.getChestplateId()),
                Arrays.asList(Material.DIAMOND_CHESTPLATE, "itemsadder", "ruby_chest"));
        // A saved item wins over its provider reference.
        assertEquals(named, eq.getLeggings());
        // With base64 present, the slot keeps the decoded item and drops the oraxen source and id.
        assertEquals(Arrays.asList(null, null), Arrays.asList(eq.getLeggingsSource(), eq.getLeggingsId()));
        // A provider map with neither material nor base64 holds no item, only the reference.
        assertEquals(slot(eq.getBoots(), eq.getBootsSource(), eq.getBootsId()), Arrays.asList(null, "itemsadder", "ruby_boots"));
        // Both main_hand and main-hand are set, and main-hand's DIAMOND_SWORD is the one used.
        assertEquals(Material.DIAMOND_SWORD, eq.getMainHand().getType());
        assertEquals(Material.SHIELD, eq.getOffHand().getType());

        // An unknown fallback material or item name leaves the slot empty instead of failing.
        assertNull(EquipmentConfig.fromConfig(yaml("helmet: {source: x, id: y, material: NOPE}")).getHelmet());
        assertNull(EquipmentConfig.fromConfig(yaml("helmet: NOT_AN_ITEM")).getHelmet());
        // Invalid base64 throws even when a usable material is also given.
        assertThrows(IllegalArgumentException.class, () -> EquipmentConfig.fromConfig(yaml("helmet: {base64: '!!', material: STONE}")));
    }

    @Test
    void itemSerializerPrefersMaterialNamesAndRewritesWholeSlots() {
        ItemStack five = new ItemStack(Material.ARROW, 5);
        YamlConfiguration yaml = yaml("a: STONE\nb: '" + ItemSerializer.toBase64(five) + "'\nc: WATER\nd: {type: OLD, amount: 2}\n");
        assertEquals(new ItemStack(Material.STONE), ItemSerializer.deserialize(yaml, "a"));
        assertEquals(five, ItemSerializer.deserialize(yaml, "b"));
        // WATER is a material but not an item, so it reads as null, as does a missing key.
        assertNull(ItemSerializer.deserialize(yaml, "c"));
        assertNull(ItemSerializer.deserialize(yaml, "missing"));
        assertNull(ItemSerializer.fromMaterial("air"));
        assertNull(ItemSerializer.toBase64(new ItemStack(Material.AIR)));

        ItemSerializer.serialize(yaml, "d", five);
        // serialize replaces the old type and amount keys with only base64 and material. The keys
        // are sorted so the comparison does not depend on map order.
        assertEquals(List.of("base64", "material"), yaml.getConfigurationSection("d").getKeys(false).stream().sorted().toList());
        assertEquals(five, ItemSerializer.deserialize(yaml, "d"));
    }
}
