/*
 * Tests DropEntry and DropTable parsing without a server. Each entry is compared through shape:
 * material, provider source and id, amount range, chance, experience and the snapshot flag. The
 * tests cover the numeric bounds, the item forms (name, provider map, type map, base64) and a
 * table written with toList and read back. The last test covers what a drops section must look
 * like.
 */
package org.bralevan.drop;

import static org.bralevan.StandinTest.yaml;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.bralevan.equipment.ItemSerializer;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

class DropEntryTest {

    private static DropEntry entry(String text) {
        return DropEntry.fromConfig(yaml(text));
    }

    private static List<Object> shape(DropEntry e) {
        // Arrays.asList is used because several fields are null, and List.of rejects null
        // elements.
        return Arrays.asList(e.getItem() == null ? null : e.getItem().getType(), e.getItemSource(), e.getItemId(),
                e.getMinAmount(), e.getMaxAmount(), e.getChance(), e.getExperience(), e.hasItemSnapshot());
    }

    @Test
    void amountsChanceAndExperienceWithinLimits() {
        assertEquals(Arrays.asList(Material.DIAMOND, null, null, 2, 5, 25.0, 0, false), shape(entry("item: DIAMOND\namount: 2-5\nchance: 25")));
        assertEquals(Arrays.asList(Material.STONE, null, null, 3, 3, 100.0, 0, false), shape(entry("item: stone\namount: ' 3 '")));
        // min-amount and max-amount override amount, and the bounds 0 and 4096 and chance 0 are
        // accepted. An entry may have no item and give only experience.
        assertEquals(Arrays.asList(null, null, null, 0, 4096, 0.0, 15, false),
                shape(entry("amount: 1-2\nmin-amount: 0\nmax-amount: 4096\nchance: 0\nexperience: 15")));
        // Each line is rejected: open, negative, three-part or reversed ranges, 4097, a negative
        // min, chance outside 0 to 100 or not a number, and negative or non-numeric experience.
        for (String bad : List.of("amount: 2-", "amount: -3", "amount: 1-2-3", "amount: 5-2", "max-amount: 4097",
                "min-amount: -1\nmax-amount: 2", "chance: 100.1", "chance: -0.5", "chance: NaN", "chance: lots",
                "experience: -1", "experience: x")) {
            // The last argument is the assertion message, so a failure names the offending line.
            assertThrows(IllegalArgumentException.class, () -> entry("item: DIAMOND\n" + bad), bad);
        }
    }

    @Test
    void itemFormsAndProviderReferences() {
        assertEquals(Arrays.asList(null, "itemsadder", "ruby", 1, 1, 100.0, 0, false), shape(entry("item: {source: itemsadder, id: ruby}")));
        // When source and provider are both set, source wins. material supplies the item kept
        // beside the reference.
        assertEquals(Arrays.asList(Material.STONE, "oraxen", "gem", 1, 1, 100.0, 0, false),
                shape(entry("item: {source: oraxen, provider: other, id: gem, material: STONE}")));
        assertEquals(Arrays.asList(Material.EMERALD, null, "EMERALD", 1, 1, 100.0, 0, false), shape(entry("id: EMERALD")));
        assertEquals(Arrays.asList(null, "itemsadder", "ruby", 1, 1, 100.0, 0, false), shape(entry("id: ruby\nprovider: itemsadder")));
        // A map with type is read as a saved item, so the snapshot flag is set, and the stack's
        // amount of 3 does not become the drop range.
        assertEquals(Arrays.asList(Material.DIAMOND, null, null, 1, 1, 100.0, 0, true), shape(entry("item: {type: DIAMOND, amount: 3}")));
        for (String bad : List.of("item: {source: itemsadder}", "item: {source: itemsadder, id: '  '}", "item: {}",
                "item: NOT_AN_ITEM", "item: WATER", "item: {material: NOPE}", "item: {base64: '!!'}", "item: 5", "id: NOPE")) {
            assertThrows(IllegalArgumentException.class, () -> entry(bad), bad);
        }
    }

    @Test
    void savedItemsRoundTripThroughTheTable() throws Exception {
        ItemStack named = new ItemStack(Material.DIAMOND_SWORD);
        ItemMeta meta = named.getItemMeta();
        meta.setDisplayName("Filo");
        named.setItemMeta(meta);
        DropEntry snapshot = new DropEntry(named, "itemsadder", "blade", 1, 3, 50, "say %player%", 5);
        // An AIR item counts as no item, and the blank command comes back as null after the round
        // trip.
        DropEntry air = new DropEntry(new ItemStack(Material.AIR), null, null, 0, 0, 100, " ", 0);
        assertFalse(air.hasItemSnapshot());
        assertNull(air.getItem());

        YamlConfiguration out = new YamlConfiguration();
        // withSettings(2, 4, 10) copies the entry with a new min, max and chance, and keeps item,
        // provider, command and experience.
        out.set("drops", new DropTable(List.of(snapshot, air, snapshot.withSettings(2, 4, 10))).toList());
        List<DropEntry> back = DropTable.fromConfig(yaml(out.saveToString())).getEntries();
        assertEquals(3, back.size());
        assertEquals(named, back.get(0).getItem());
        assertEquals(Arrays.asList(Material.DIAMOND_SWORD, "itemsadder", "blade", 1, 3, 50.0, 5, true), shape(back.get(0)));
        assertEquals("say %player%", back.get(0).getCommand());
        assertEquals(Arrays.asList(null, null, null, 0, 0, 100.0, 0, false), shape(back.get(1)));
        assertNull(back.get(1).getCommand());
        assertEquals(Arrays.asList(Material.DIAMOND_SWORD, "itemsadder", "blade", 2, 4, 10.0, 5, true), shape(back.get(2)));
        // withSettings applies the same min-not-above-max rule as parsing.
        assertThrows(IllegalArgumentException.class, () -> snapshot.withSettings(3, 1, 10));

        String b64 = ItemSerializer.toBase64(named);
        // 'FALSE' in any case turns the saved item off, while 'no' leaves the snapshot flag set.
        assertFalse(entry("item: {source: itemsadder, id: blade, snapshot: 'FALSE', base64: '" + b64 + "'}").hasItemSnapshot());
        assertTrue(entry("item: {source: itemsadder, id: blade, snapshot: 'no', base64: '" + b64 + "'}").hasItemSnapshot());
    }

    @Test
    void tableRejectsAnythingButAListOfMaps() {
        // Rejected: a scalar, a map instead of a list, a list of strings, a list holding a number,
        // and a list where any single entry fails.
        for (String bad : List.of("drops: DIAMOND", "drops: {a: {item: DIAMOND}}", "drops: [DIAMOND]",
                "drops:\n  - item: DIAMOND\n  - 5", "drops:\n  - item: DIAMOND\n  - item: NOPE")) {
            assertThrows(IllegalArgumentException.class, () -> DropTable.fromConfig(yaml(bad)), bad);
        }
        assertEquals(2, DropTable.fromConfig(yaml("drops:\n  - item: DIAMOND\n  - experience: 3")).getEntries().size());
        // A config without a drops key gives an empty table, not an error.
        assertEquals(List.of(), DropTable.fromConfig(yaml("name: x")).getEntries());
    }
}
