/*
 * Holds one NamespacedKey for each persistent data tag the plugin reads or writes on entities and
 * items. init builds every key once from the given plugin, and the static accessors then hand out
 * those same instances, so until init runs each accessor returns null.
 */
package org.bralevan.util;

import org.bukkit.NamespacedKey;
import org.bukkit.plugin.java.JavaPlugin;

/** All PersistentDataContainer keys, created against the plugin's namespace. */
public final class Keys {

    /**
     * Kept from init; in this class it is only read while the keys are being built.
     */
    private static JavaPlugin plugin;
    public static final String NAMESPACE = "axomobs";

    private static NamespacedKey mob;
    private static NamespacedKey mobId;
    private static NamespacedKey level;
    private static NamespacedKey boss;
    private static NamespacedKey uniqueId;
    private static NamespacedKey phase;
    private static NamespacedKey menu;
    private static NamespacedKey generatorItem;
    private static NamespacedKey hologram;
    private static NamespacedKey display;
    private static NamespacedKey generator;
    private static NamespacedKey originalName;
    private static NamespacedKey displayName;
    private static NamespacedKey vanilla;

    /**
     * Must run before any accessor is used; a second call replaces every key with one under the
     * new plugin's namespace. The key strings are lower-case with underscores, and changing one
     * leaves data already stored under the old key unreadable through these accessors.
     */
    public static void init(JavaPlugin p) {
        plugin = p;
        mob = new NamespacedKey(plugin, "mob");
        mobId = new NamespacedKey(plugin, "mob_id");
        level = new NamespacedKey(plugin, "level");
        boss = new NamespacedKey(plugin, "boss");
        uniqueId = new NamespacedKey(plugin, "unique_id");
        phase = new NamespacedKey(plugin, "phase");
        menu = new NamespacedKey(plugin, "menu");
        generatorItem = new NamespacedKey(plugin, "generator_item");
        hologram = new NamespacedKey(plugin, "hologram");
        display = new NamespacedKey(plugin, "display");
        generator = new NamespacedKey(plugin, "generator");
        originalName = new NamespacedKey(plugin, "original_name");
        displayName = new NamespacedKey(plugin, "display_name");
        vanilla = new NamespacedKey(plugin, "vanilla");
    }

    /**
     * Each accessor returns the shared instance built by init, or null before init.
     */
    public static NamespacedKey mob() {
        return mob;
    }

    public static NamespacedKey mobId() {
        return mobId;
    }

    public static NamespacedKey level() {
        return level;
    }

    public static NamespacedKey boss() {
        return boss;
    }

    public static NamespacedKey uniqueId() {
        return uniqueId;
    }

    public static NamespacedKey phase() {
        return phase;
    }

    public static NamespacedKey menu() {
        return menu;
    }

    public static NamespacedKey generatorItem() {
        return generatorItem;
    }

    public static NamespacedKey hologram() {
        return hologram;
    }

    public static NamespacedKey display() {
        return display;
    }

    public static NamespacedKey generator() {
        return generator;
    }

    public static NamespacedKey originalName() {
        return originalName;
    }

    public static NamespacedKey displayName() {
        return displayName;
    }

    public static NamespacedKey vanilla() {
        return vanilla;
    }
}
