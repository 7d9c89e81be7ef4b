/*
 * Turns one menu item config into an ItemStack for a viewer, resolving the name and each lore line
 * through TextUtil with placeholders. It also keeps the action, the action value and the
 * permission for click handling and visibility. A material that cannot be parsed falls back to
 * stone.
 */
package org.bralevan.menu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bralevan.AxoMobs;
import org.bralevan.config.MenuConfig;
import org.bralevan.platform.Platform;
import org.bralevan.util.RegistryUtil;
import org.bralevan.util.TextUtil;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class MenuItem {

    private final Material material;
    private final String name;
    private final List<String> lore;
    private final MenuAction action;
    private final String actionValue;
    private final String permission;

    public MenuItem(MenuConfig.MenuItemConfig config) {
        this.material = RegistryUtil.parseItemMaterial(config.material(), Material.STONE);
        this.name = config.name();
        // The lore is copied into a new list, and a null lore becomes empty.
        this.lore = config.lore() != null ? new ArrayList<>(config.lore()) : new ArrayList<>();
        this.action = MenuAction.fromString(config.action());
        this.actionValue = config.actionValue();
        this.permission = config.permission();
    }

    public ItemStack createItemStack(Player viewer, Map<String, String> placeholders) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();

        // Materials without meta are returned as a plain stack with no name or lore.
        if (meta != null) {
            if (name != null) {
                Platform.get().displayName(meta, TextUtil.parse(name, viewer, placeholders));
            }

            if (!lore.isEmpty()) {
                List<Component> loreComponents = new ArrayList<>();
                for (String line : lore) {
                    // Only lines containing "lang:" go through the message manager. Its output may
                    // hold newlines, and each part becomes its own lore line.
                    if (line != null && line.contains("lang:")) {
                        AxoMobs plugin = AxoMobs.getInstance();
                        // Uses the line unchanged when the plugin instance or its message manager
                        // is not available.
                        String raw = (plugin != null && plugin.getMessageManager() != null)
                                ? plugin.getMessageManager().processText(viewer, line) : line;
                        if (raw.contains("\n")) {
                            for (String sub : raw.split("\n")) {
                                loreComponents.add(TextUtil.parse(sub, viewer, placeholders));
                            }
                            continue;
                        }
                        line = raw;
                    }
                    loreComponents.add(TextUtil.parse(line, viewer, placeholders));
                }
                Platform.get().lore(meta, loreComponents);
            }

            item.setItemMeta(meta);
        }

        return item;
    }

    /**
     * Passes a null viewer, for building the item without a player.
     */
    public ItemStack createItemStack(Map<String, String> placeholders) {
        return createItemStack(null, placeholders);
    }

    public MenuAction getAction() { return action; }
    public String getActionValue() { return actionValue; }

    /**
     * An unset or empty permission makes the item visible to all. Otherwise a null player cannot
     * be checked.
     */
    public boolean hasPermission(Player player) {
        if (permission == null || permission.isEmpty()) return true;
        return player.hasPermission(permission);
    }
}
