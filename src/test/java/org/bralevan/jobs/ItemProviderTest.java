/*
 * Fills a knight's equipment and drops from three item sources. Two are the ItemsAdder and Oraxen
 * integrations, seeded through `item` commands; the third is a custom provider registered via the
 * API. An item missing from its source, or an unknown source, falls back to the entry's material.
 * An entry with neither a resolved item nor a material leaves its slot empty. Drops use the same
 * resolution, both for a bare source entry and for one nested under `item`.
 */
package org.bralevan.jobs;

import java.lang.reflect.Proxy;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

class ItemProviderTest extends JobTest {

    @Test
    void equipmentAndDropsResolveThroughProvidersWithFallbacks() throws Exception {
        write("mobs/mobs/t16.yml", """
                id: t16_knight
                type: ZOMBIE
                equipment:
                  main-hand: {source: itemsadder, id: "t16:blade", material: STONE_SWORD}
                  helmet: {source: oraxen, id: t16_crown}
                  chestplate: {source: custom16, id: plate}
                  leggings: {source: oraxen, id: t16_missing, material: LEATHER_LEGGINGS}
                  boots: {source: nowhere, id: x, material: LEATHER_BOOTS}
                  off-hand: {source: itemsadder, id: t16_missing}
                drops:
                  - {source: itemsadder, id: "t16:blade", chance: 100}
                  - {item: {source: oraxen, id: t16_gone, material: FEATHER}, chance: 100}
                """);
        start("paper", "ItemsAdder", "Oraxen");
        run("item itemsadder t16:blade DIAMOND_SWORD Hoja Arcana", "item oraxen t16_crown GOLDEN_HELMET Corona");
        Class<?> type = pluginClass("org.bralevan.api.provider.ItemProvider");
        // The provider reports itself available and returns an item only for id "plate"; any other
        // id yields null.
        api("registerItemProvider", Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, m, args) ->
                switch (m.getName()) {
                    case "getName" -> "custom16";
                    case "isAvailable" -> true;
                    case "getItem" -> "plate".equals(args[0]) ? named(Material.IRON_CHESTPLATE, "Placa") : null;
                    default -> null;
                }));
        run("join Steve", "am spawn t16_knight 1 Steve", "tick 2");
        // An unknown source falls back to its material; a missing item without one leaves the slot empty.
        has(entity(1), "equipment HEAD=GOLDEN_HELMET \"Corona\",CHEST=IRON_CHESTPLATE \"Placa\",LEGS=LEATHER_LEGGINGS,"
                + "FEET=LEATHER_BOOTS,HAND=DIAMOND_SWORD \"Hoja Arcana\" data");
        // t16_gone is missing from Oraxen, so that drop falls back to its FEATHER material.
        has(run("damage #1 500 by Steve"), "dropped 1 x DIAMOND_SWORD at 0.5 64 0.5 \"Hoja Arcana\"", "dropped 1 x FEATHER");
    }

    /**
     * Builds an item of the given material with a plain display name, which the entity lines print
     * in quotes.
     */
    private static ItemStack named(Material material, String name) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        item.setItemMeta(meta);
        return item;
    }
}
