/*
 * Checks item serialization on the two platform classes directly, then through reflection on the
 * plug-in's ItemSerializer inside a running server of each platform. Spigot writes text that
 * starts with bukkit-yaml: and reads only that form. Paper writes a different form and reads both.
 */
package org.bralevan.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bralevan.StandinTest;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class ItemSerializationTest extends StandinTest {

    private static ItemStack item() {
        ItemStack item = new ItemStack(Material.DIAMOND_SWORD, 1);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Component.text("Filo"));
        meta.lore(List.of(Component.text("uno"), Component.text("dos")));
        // Display name, lore and a persistent data tag make the round trips below cover item
        // metadata as well.
        meta.getPersistentDataContainer().set(new NamespacedKey("axomobs", "tag"), PersistentDataType.STRING, "x");
        item.setItemMeta(meta);
        return item;
    }

    @Test
    void paperReadsBukkitYamlButSpigotRefusesPaperBytes() throws Exception {
        SpigotPlatform spigot = new SpigotPlatform();
        PaperPlatform paper = new PaperPlatform();
        ItemStack stack = new ItemStack(Material.ARROW, 37);
        String yaml = spigot.serializeItem(stack);
        String bytes = paper.serializeItem(stack);
        assertTrue(yaml.startsWith("bukkit-yaml:"), yaml);
        assertEquals(stack, spigot.deserializeItem(yaml));
        assertEquals(stack, paper.deserializeItem(yaml));
        assertEquals(stack, paper.deserializeItem(bytes));
        // Spigot refuses Paper's output and Paper refuses text that is neither form, both by
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> spigot.deserializeItem(bytes));
        assertThrows(IllegalArgumentException.class, () -> paper.deserializeItem("%%%"));
        // Well-formed Base64 YAML that holds no item gives null rather than an exception.
        assertNull(spigot.deserializeItem("bukkit-yaml:" + java.util.Base64.getEncoder().encodeToString("other: 1".getBytes())));
    }

    @ParameterizedTest
    @ValueSource(strings = {"paper", "spigot", "folia"})
    void itemSerializerRoundTripsOnEachPlatform(String platform) throws Exception {
        start(platform, List.of());
        // The plug-in's own ItemSerializer, whose Platform was picked inside the server for this platform.
        Class<?> serializer = Class.forName("org.bralevan.equipment.ItemSerializer", true, server.plugin().getClass().getClassLoader());
        Method to = serializer.getMethod("toBase64", ItemStack.class);
        Method from = serializer.getMethod("fromBase64", String.class);
        String text = (String) to.invoke(null, item());
        // Only the spigot platform produces the bukkit-yaml: text form.
        assertEquals(platform.equals("spigot"), text.startsWith("bukkit-yaml:"), text);
        assertEquals(item(), from.invoke(null, text));
        assertNull(to.invoke(null, new ItemStack(Material.AIR)));
        // Unreadable text gives null here, where the Platform methods themselves threw.
        assertNull(from.invoke(null, "not an item"));
        String other = platform.equals("spigot") ? new PaperPlatform().serializeItem(item()) : new SpigotPlatform().serializeItem(item());
        // Paper and Folia read Spigot's text back to the same item, while the serializer on spigot
        // turns Paper's output into null.
        assertEquals(platform.equals("spigot") ? null : item(), from.invoke(null, other));
    }
}
