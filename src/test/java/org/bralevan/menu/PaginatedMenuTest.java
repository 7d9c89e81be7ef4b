/*
 * Builds a PaginatedMenu from a small menu file with a pagination section. The test checks which
 * slots carry content, which navigation arrows each page shows, how a requested page is clamped,
 * and how unusable slot settings are filtered.
 */
package org.bralevan.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import org.bralevan.StandinTest;
import org.bralevan.config.MenuConfig;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class PaginatedMenuTest extends StandinTest {

    private PaginatedMenu menu(String pagination) throws Exception {
        File file = new File(dir, "menu.yml");
        // The menu has 27 slots and a static back item at 18; the pagination text is appended as
        // YAML flow style.
        Files.writeString(file.toPath(), "title: T\nsize: 27\nitems:\n  back: {slot: 18, material: BARRIER}\npagination: " + pagination);
        MenuConfig config = MenuConfig.load(file);
        return new PaginatedMenu(new Menu("t", config), config.getPagination());
    }

    /** Slots 0-3, 18, 25 and 26 of the page drawn for that requested page. */
    private static List<Object> page(PaginatedMenu menu, Player viewer, List<ItemStack> content, int page) {
        Inventory inv = menu.createInventory(viewer, content, null, page);
        List<Object> slots = new ArrayList<>();
        // Each slot is written as amount plus material, such as 3STONE, or null when empty; the
        // page the menu recorded for the viewer is appended last.
        for (int slot : new int[] {0, 1, 2, 3, 18, 25, 26}) slots.add(inv.getItem(slot) == null ? null : inv.getItem(slot).getAmount() + "" + inv.getItem(slot).getType());
        slots.add(menu.getPage(viewer));
        return slots;
    }

    @Test
    void pagesClampAndShowNavigationOnlyWhereItLeads() throws Exception {
        start("paper", List.of());
        run("join Steve");
        Player steve = Bukkit.getPlayer("Steve");
        // Out of range, static, navigation and repeated slots are dropped: 4 content slots remain.
        PaginatedMenu menu = menu("{slots: [0, 99], content-slots: [0, 1, 2, 18, 26, 1, 40, -1, 3], next-slot: 26, prev-slot: 25}");
        // The 4 content slots hold 4 items per page: 0 items still make 1 page, 4 make 1, 5 make 2
        // and 9 make 3.
        assertEquals(List.of(1, 1, 2, 3), IntStream.of(0, 4, 5, 9).map(menu::getMaxPages).boxed().toList());
        List<ItemStack> content = IntStream.rangeClosed(1, 9).mapToObj(n -> new ItemStack(Material.STONE, n)).toList();

        // Page 0 is clamped to 1. The first page has only the next arrow (26) and no previous
        // arrow (25).
        assertEquals(Arrays.asList("1STONE", "2STONE", "3STONE", "4STONE", "1BARRIER", null, "1ARROW", 1), page(menu, steve, content, 0));
        // Page 2 of 3 shows items 5 to 8 and both arrows.
        assertEquals(Arrays.asList("5STONE", "6STONE", "7STONE", "8STONE", "1BARRIER", "1ARROW", "1ARROW", 2), page(menu, steve, content, 2));
        // Page 99 is clamped to the last page, 3, which holds item 9 alone and only the previous
        // arrow.
        assertEquals(Arrays.asList("9STONE", null, null, null, "1BARRIER", "1ARROW", null, 3), page(menu, steve, content, 99));
        // Empty content gives one empty page with no arrows, and the back item stays on every
        // page.
        assertEquals(Arrays.asList(null, null, null, null, "1BARRIER", null, null, 1), page(menu, steve, List.of(), 5));

        // Here 100 items fit on one page, and the navigation slots 27 and -3, which lie outside
        // the 27-slot menu, read back as -1.
        PaginatedMenu broken = menu("{slots: [18, 30], next-slot: 27, prev-slot: -3}");
        assertEquals(1, broken.getMaxPages(100));
        assertEquals(List.of(-1, -1), List.of(broken.getNextSlot(), broken.getPrevSlot()));
    }
}
