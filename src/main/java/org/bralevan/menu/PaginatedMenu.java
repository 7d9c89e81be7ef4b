/*
 * Spreads a list of items across pages of a base Menu. Items fill only the content slots, and
 * previous and next buttons appear only where another page exists in that direction. Content slots
 * are worked out once from the config. Each player's current page is stored by UUID, so click
 * handling can read it with getPage, change it with setPage and drop it with forget.
 */
package org.bralevan.menu;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bralevan.platform.Platform;
import org.bralevan.util.RegistryUtil;
import org.bralevan.util.TextUtil;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class PaginatedMenu {

    private final Menu baseMenu;
    private final List<Integer> contentSlots;
    private final int nextSlot;
    private final int prevSlot;
    private final Material nextMaterial;
    private final Material prevMaterial;
    private final String nextName;
    private final String prevName;

    /**
     * Entries stay until forget is called for the player.
     */
    private final Map<UUID, Integer> playerPages = new ConcurrentHashMap<>();

    public PaginatedMenu(Menu baseMenu, ConfigurationSection paginationConfig) {
        this.baseMenu = baseMenu;

        // Reads content-slots when that key is present, and slots otherwise.
        List<Integer> configured = paginationConfig.getIntegerList(paginationConfig.contains("content-slots") ? "content-slots" : "slots");
        // Drops slots outside the menu, slots already used by base items, the two button slots and
        // duplicates. For example, [0,1,1,60] in a 54-slot menu with an item at 0 becomes [1].
        this.contentSlots = configured.stream()
                .filter(slot -> slot >= 0 && slot < baseMenu.getSize())
                .filter(slot -> !baseMenu.getItems().containsKey(slot))
                .filter(slot -> slot != paginationConfig.getInt("next-slot", -1) && slot != paginationConfig.getInt("prev-slot", -1))
                .distinct()
                .toList();

        // A button slot outside the menu becomes -1, which means that button is never drawn.
        this.nextSlot = validSlot(paginationConfig.getInt("next-slot", -1));
        this.prevSlot = validSlot(paginationConfig.getInt("prev-slot", -1));

        this.nextMaterial = RegistryUtil.parseItemMaterial(paginationConfig.getString("next-material", "ARROW"), Material.ARROW);
        this.prevMaterial = RegistryUtil.parseItemMaterial(paginationConfig.getString("prev-material", "ARROW"), Material.ARROW);
        this.nextName = paginationConfig.getString("next-name", "<green>Next Page");
        this.prevName = paginationConfig.getString("prev-name", "<green>Previous Page");
    }

    public Inventory createInventory(Player viewer, List<ItemStack> content, Map<String, String> placeholders, int page) {
        Inventory inv = baseMenu.createInventory(viewer, placeholders);

        // Clears the content slots so that they hold only this page's items.
        for (int slot : contentSlots) {
            inv.setItem(slot, null);
        }

        int maxPages = getMaxPages(content.size());
        // Clamps the page to the range 1 to maxPages: with 10 items and 4 slots there are 3 pages,
        // so 0 becomes 1 and 5 becomes 3.
        if (page < 1) page = 1;
        if (page > maxPages && maxPages > 0) page = maxPages;

        // Stores the clamped page, so later getPage calls match what is shown.
        playerPages.put(viewer.getUniqueId(), page);

        int itemsPerPage = contentSlots.size();
        // For example, page 3 with 4 slots starts at index 8 and fills items 8 and 9, leaving the
        // last two slots empty.
        int startIndex = (page - 1) * itemsPerPage;

        for (int i = 0; i < itemsPerPage; i++) {
            if (startIndex + i < content.size()) {
                inv.setItem(contentSlots.get(i), content.get(startIndex + i));
            }
        }

        // The previous button appears only after the first page, and only when its slot is valid.
        if (page > 1 && prevSlot >= 0) {
            ItemStack prev = new ItemStack(prevMaterial);
            ItemMeta meta = prev.getItemMeta();
            if (meta != null) {
                Platform.get().displayName(meta, TextUtil.parse(prevName, viewer, placeholders));
                prev.setItemMeta(meta);
            }
            inv.setItem(prevSlot, prev);
        }

        // The next button appears only before the last page, and only when its slot is valid.
        if (page < maxPages && nextSlot >= 0) {
            ItemStack next = new ItemStack(nextMaterial);
            ItemMeta meta = next.getItemMeta();
            if (meta != null) {
                Platform.get().displayName(meta, TextUtil.parse(nextName, viewer, placeholders));
                next.setItemMeta(meta);
            }
            inv.setItem(nextSlot, next);
        }

        return inv;
    }

    public int getPage(Player player) {
        return playerPages.getOrDefault(player.getUniqueId(), 1);
    }

    public int getNextSlot() {
        return nextSlot;
    }

    public int getPrevSlot() {
        return prevSlot;
    }

    public void forget(Player player) {
        playerPages.remove(player.getUniqueId());
    }

    private int validSlot(int slot) {
        return slot >= 0 && slot < baseMenu.getSize() ? slot : -1;
    }

    /**
     * The page is stored as given, without clamping, and createInventory clamps it when the page
     * is built.
     */
    public void setPage(Player player, int page) {
        playerPages.put(player.getUniqueId(), page);
    }

    /**
     * Returns at least 1 even when there are no items or no content slots, and ceil(10/4) gives 3.
     */
    public int getMaxPages(int totalItems) {
        if (contentSlots.isEmpty()) {
            return 1;
        }
        return Math.max(1, (int) Math.ceil((double) totalItems / contentSlots.size()));
    }
}
