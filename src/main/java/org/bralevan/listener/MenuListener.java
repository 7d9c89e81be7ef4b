/*
 * Routes inventory events for the plugin's menus. Drops editor inventories are recognised by their
 * holder, and their clicks, drags and closes go straight to the editor. In other menus the menu
 * manager tracks, players without axomobs.admin cannot move anything. In the equipment menu,
 * equipment slots act as copy targets that receive a one-item clone of the source item rather than
 * the item itself. Every other menu click is cancelled and passed to the menu manager on the
 * player's task, while closes and quits always reach the menu manager.
 */
package org.bralevan.listener;

import org.bralevan.AxoMobs;
import org.bralevan.menu.editor.DropsEditorMenu;
import org.bralevan.menu.editor.EquipmentEditorMenu;
import org.bralevan.util.TaskUtil;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class MenuListener implements Listener {

    private final AxoMobs plugin;

    public MenuListener(AxoMobs plugin) {
        this.plugin = plugin;
    }

    @EventHandler(ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;

        // The drops editor is checked before the open-menu lookup, so it handles its inventory
        // whatever the menu manager state and permission.
        if (event.getInventory().getHolder() instanceof DropsEditorMenu editor) {
            editor.click(player, event);
            return;
        }

        if (!plugin.getMenuManager().hasOpenMenu(player)) return;

        if (!player.hasPermission("axomobs.admin")) {
            event.setCancelled(true);
            return;
        }

        // These click types are cancelled in every tracked menu, including the equipment slots.
        if (event.getClick() == ClickType.DOUBLE_CLICK
                || event.getClick() == ClickType.MIDDLE
                || event.getClick() == ClickType.UNKNOWN) {
            event.setCancelled(true);
            return;
        }

        boolean inEquipmentMenu = "equipment".equals(plugin.getMenuManager().getOpenMenu(player));
        // Clicks in the player's own inventory go through normally. The exception is a shift
        // click, which is cancelled and copies the item into the slot getTargetSlotForItem picks,
        // so the player keeps the original.
        if (inEquipmentMenu && event.getClickedInventory() == event.getView().getBottomInventory()) {
            if (event.isShiftClick()) {
                event.setCancelled(true);
                copyEquipment(event, EquipmentEditorMenu.getTargetSlotForItem(event.getCurrentItem()), event.getCurrentItem());
            }
            return;
        }

        if (inEquipmentMenu && EquipmentEditorMenu.isEquipmentSlot(event.getRawSlot())) {
            event.setCancelled(true);
            // The source is the hotbar item for number keys, the offhand item for offhand swaps,
            // and otherwise the cursor.
            ItemStack source = event.getClick() == ClickType.NUMBER_KEY
                    ? player.getInventory().getItem(event.getHotbarButton())
                    : event.getClick() == ClickType.SWAP_OFFHAND
                    ? player.getInventory().getItemInOffHand()
                    : event.getCursor();
            // Shift and drop clicks on an equipment slot restore its placeholder, which clears the
            // slot.
            if (event.isShiftClick() || event.getClick() == ClickType.DROP
                    || event.getClick() == ClickType.CONTROL_DROP) {
                EquipmentEditorMenu.restorePlaceholder(event.getInventory(), event.getRawSlot());
            } else if (source == null || source.getType() == Material.AIR) {
                // An empty-handed right click clears the slot, while an empty-handed left click
                // changes nothing.
                if (event.getClick() == ClickType.RIGHT) {
                    EquipmentEditorMenu.restorePlaceholder(event.getInventory(), event.getRawSlot());
                }
            } else if (event.getClick() == ClickType.LEFT || event.getClick() == ClickType.RIGHT
                    || event.getClick() == ClickType.NUMBER_KEY
                    || event.getClick() == ClickType.SWAP_OFFHAND) {
                // Other click types with an item are cancelled and do nothing.
                copyEquipment(event, event.getRawSlot(), source);
            }
            return;
        }

        event.setCancelled(true);
        // Clicks outside the top inventory's raw slot range are cancelled but not handled. In a
        // 54-slot menu, raw slots from 54 up belong to the player's inventory.
        if (event.getRawSlot() < 0 || event.getRawSlot() >= event.getInventory().getSize()) return;

        if (!event.getClick().isLeftClick() && !event.getClick().isRightClick()) return;

        Inventory inventory = event.getInventory();
        // The task checks the permission again, and checks that the same top inventory is still
        // open, since either may have changed before it runs. The event is read after this handler
        // has already returned.
        TaskUtil.runEntityTask(plugin, player, () -> {
            if (!player.hasPermission("axomobs.admin") || player.getOpenInventory().getTopInventory() != inventory) return;
            plugin.getMenuManager().handleClick(player, event.getRawSlot(), event);
        });
    }

    private void copyEquipment(InventoryClickEvent event, int slot, ItemStack source) {
        // Only a one-item clone is placed, so the source stack is never consumed.
        if (source == null || source.getType() == Material.AIR) return;
        ItemStack copy = source.clone();
        copy.setAmount(1);
        event.getInventory().setItem(slot, copy);
    }

    @EventHandler(ignoreCancelled = true)
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;

        if (event.getInventory().getHolder() instanceof DropsEditorMenu editor) {
            editor.drag(player, event);
            return;
        }

        if (!plugin.getMenuManager().hasOpenMenu(player)) return;

        if (!player.hasPermission("axomobs.admin")) {
            event.setCancelled(true);
            return;
        }
        // Drags that stay in the player's own inventory are allowed.
        boolean touchesMenu = event.getRawSlots().stream().anyMatch(slot -> slot < event.getInventory().getSize());
        if (!touchesMenu) return;

        event.setCancelled(true);
        if (!"equipment".equals(plugin.getMenuManager().getOpenMenu(player))) return;
        // A drag that covers any slot isEquipmentSlot rejects stays cancelled and copies nothing.
        // Otherwise each dragged slot gets a one-item copy.
        if (event.getRawSlots().stream().anyMatch(slot -> !EquipmentEditorMenu.isEquipmentSlot(slot))) return;
        event.getNewItems().forEach((slot, source) -> {
            ItemStack copy = source.clone();
            copy.setAmount(1);
            event.getInventory().setItem(slot, copy);
        });
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) return;

        // After the drops editor handles its close, the menu manager still receives the close, as
        // it does for every inventory.
        if (event.getInventory().getHolder() instanceof DropsEditorMenu editor) {
            editor.close(player);
        }

        plugin.getMenuManager().handleClose(player, event.getInventory());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        plugin.getMenuManager().handleQuit(event.getPlayer());
    }
}
