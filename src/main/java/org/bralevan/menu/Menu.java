/*
 * Holds one configured inventory menu, made of a title, a size and items keyed by slot. It builds
 * a new inventory for each viewer, with placeholders applied and items filtered by the viewer's
 * permissions.
 */
package org.bralevan.menu;

import java.util.HashMap;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bralevan.config.MenuConfig;
import org.bralevan.platform.Platform;
import org.bralevan.util.TextUtil;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Menu {

    private final String id;
    private final String rawTitle;
    private final int size;
    private final Map<Integer, MenuItem> items;

    public Menu(String id, MenuConfig config) {
        this.id = id;
        this.rawTitle = config.getTitle() != null ? config.getTitle() : "Menu";
        // The size must be a multiple of 9 from 9 to 54: 45 is kept, while 50 or 0 becomes 54.
        this.size = config.getSize() >= 9 && config.getSize() <= 54 && config.getSize() % 9 == 0
                ? config.getSize() : 54;
        this.items = new HashMap<>();

        // A config with no items gives an empty but usable menu.
        if (config.getItems() != null) {
            config.getItems().forEach((slot, itemConfig) ->
                    items.put(slot, new MenuItem(itemConfig)));
        }
    }

    public String getId() { return id; }
    public String getRawTitle() { return rawTitle; }
    public int getSize() { return size; }
    public Map<Integer, MenuItem> getItems() { return items; }

    /**
     * Builds a new inventory on each call, with the title parsed for this viewer.
     */
    public Inventory createInventory(Player viewer, Map<String, String> placeholders) {
        Component parsedTitle = TextUtil.parse(rawTitle, viewer, placeholders);
        // The inventory is created with no holder.
        Inventory inv = Platform.get().inventory(null, size, parsedTitle);

        for (Map.Entry<Integer, MenuItem> entry : items.entrySet()) {
            // Items the viewer lacks permission for leave their slot empty.
            if (!entry.getValue().hasPermission(viewer)) {
                continue;
            }
            ItemStack itemStack = entry.getValue().createItemStack(viewer, placeholders);
            // Slots outside 0 to size-1 are dropped without error, so slot 54 in a 54-slot menu is
            // ignored.
            if (itemStack != null && entry.getKey() >= 0 && entry.getKey() < size) {
                inv.setItem(entry.getKey(), itemStack);
            }
        }

        return inv;
    }
}
