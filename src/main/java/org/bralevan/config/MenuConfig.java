/*
 * Reads one YAML menu file into a holder for its title, inventory size, a slot-to-item map and the
 * raw pagination section. load walks each child of the items section, works out its slot, and
 * builds a MenuItemConfig from its keys, filling in defaults. Entries without a usable slot are
 * dropped.
 */
package org.bralevan.config;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * One menu file from the menus folder:
 * <pre>
 * title: "&lt;dark_gray&gt;AxoMobs"
 * size: 27
 * items:
 *   any-key: {slot: 11, material: ZOMBIE_HEAD, name: "...", lore: [...], action: OPEN_MENU, value: mobs, permission: axomobs.admin}
 * pagination:            # only in paginated lists
 *   slots: [10, 11, ...] # or content-slots
 *   next-slot: 53
 *   prev-slot: 45
 * </pre>
 */
public class MenuConfig {

    private final String title;
    private final int size;
    private final Map<Integer, MenuItemConfig> items;
    /**
     * Kept as the raw section; none of its keys are checked here.
     */
    private final ConfigurationSection pagination;

    /**
     * actionValue is the item's "value" key: the menu id for OPEN_MENU, the attribute for
     * EDIT_ATTRIBUTE, the command line for COMMAND.
     */
    public record MenuItemConfig(String material, String name, List<String> lore, String action,
                                 String actionValue, String permission) {}

    private MenuConfig(String title, int size, Map<Integer, MenuItemConfig> items, ConfigurationSection pagination) {
        this.title = title;
        this.size = size;
        this.items = items;
        this.pagination = pagination;
    }

    /**
     * An unreadable file gives an empty menu rather than an exception, so one bad file does not
     * stop the others from loading.
     */
    public static MenuConfig load(File file) {
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        // Keyed by slot, so when two entries resolve to the same slot only the one read last
        // survives.
        Map<Integer, MenuItemConfig> items = new HashMap<>();
        ConfigurationSection section = yaml.getConfigurationSection("items");
        if (section != null) {
            for (String key : section.getKeys(false)) {
                ConfigurationSection item = section.getConfigurationSection(key);
                // A key that holds a plain value instead of a section is skipped.
                if (item == null) continue;
                // "slot" is read first; a numeric key such as "13:" works as the slot too.
                int slot = item.getInt("slot", parseSlot(key));
                // A non-numeric key with no slot key gets -1 from parseSlot and is dropped, and an
                // explicit negative slot is dropped the same way. For example, key "close" with no
                // slot is skipped, while key "13" with no slot lands in slot 13.
                if (slot < 0) continue;
                // Material defaults to STONE and value to an empty string. Name, action and
                // permission stay null when absent, and lore comes back as an empty list.
                items.put(slot, new MenuItemConfig(
                        item.getString("material", "STONE"),
                        item.getString("name"),
                        item.getStringList("lore"),
                        item.getString("action"),
                        item.getString("value", ""),
                        item.getString("permission")));
            }
        }
        // Size falls back to 54, a six-row inventory; title stays null when it is missing.
        return new MenuConfig(yaml.getString("title"), yaml.getInt("size", 54), items,
                yaml.getConfigurationSection("pagination"));
    }

    /**
     * Lets a numeric item key double as the slot. Any other key gives -1, which load treats as
     * having no slot.
     */
    private static int parseSlot(String key) {
        try {
            return Integer.parseInt(key);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public String getTitle() { return title; }
    public int getSize() { return size; }
    /**
     * Slot to item. The map is mutable: MenuManager adds the create button to the generator list.
     */
    public Map<Integer, MenuItemConfig> getItems() { return items; }
    /**
     * Null when the file has no pagination section.
     */
    public ConfigurationSection getPagination() { return pagination; }
}
