// Stand-in server: an inventory (a menu made by Bukkit#createInventory, a player's crafting grid, a player's inventory).
package org.bralevan.standin.world;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.kyori.adventure.text.Component;
import org.bralevan.standin.StandinServer;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class StandinInventory implements Inventory {
    private final InventoryHolder holder;
    final ItemStack[] items;
    final Component title;
    final List<HumanEntity> viewers = new ArrayList<>();

    /** Bukkit#createInventory: a chest-like inventory of 9 to 54 slots in rows of 9. */
    public StandinInventory(InventoryHolder holder, int size, String legacyTitle) {
        this(holder, size, legacyTitle == null ? Component.text("Chest") : org.bralevan.standin.item.StandinItemMeta.LEGACY.deserialize(legacyTitle));
    }

    public StandinInventory(InventoryHolder holder, int size, Component title) {
        this(holder, checked(size), title, true);
    }

    StandinInventory(InventoryHolder holder, int size, Component title, boolean unchecked) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title == null ? Component.text("Chest") : title;
    }

    private static int checked(int size) {
        if (size < 9 || size > 54 || size % 9 != 0) throw new IllegalArgumentException("Size for custom inventory must be a multiple of 9 between 9 and 54 slots (got " + size + ")");
        return size;
    }

    static boolean empty(ItemStack item) { return item == null || item.getType().isAir() || item.getAmount() <= 0; }

    /** The title as plain text. */
    public String plainTitle() { return StandinServer.plain(title); }

    @Override public int getSize() { return items.length; }

    /** The stack in the slot itself (changes to it show in the inventory, as Bukkit's mirror stacks do); null when empty. */
    @Override public ItemStack getItem(int index) { return empty(items[index]) ? null : items[index]; }

    @Override public void setItem(int index, ItemStack item) { items[index] = empty(item) ? null : item.clone(); }

    /** Slots addItem and firstEmpty use. */
    int storageSize() { return items.length; }

    /** Fills similar stacks first, then empty slots; returns what did not fit by argument index. */
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        for (int i = 0; i < add.length; i++) {
            // A null argument is skipped here, whereas Bukkit's addItem rejects null elements with
            // an IllegalArgumentException.
            ItemStack rest = empty(add[i]) ? null : fill(add[i], 0, storageSize());
            if (rest != null) leftovers.put(i, rest);
        }
        return leftovers;
    }

    /** Puts the stack into slots from..to-1, similar stacks first; returns what did not fit, or null. */
    ItemStack fill(ItemStack add, int from, int to) {
        ItemStack rest = add.clone();
        for (int s = from; s < to && rest.getAmount() > 0; s++) {
            ItemStack here = items[s];
            if (!empty(here) && here.isSimilar(rest) && here.getAmount() < here.getMaxStackSize()) {
                int move = Math.min(rest.getAmount(), here.getMaxStackSize() - here.getAmount());
                here.setAmount(here.getAmount() + move);
                rest.setAmount(rest.getAmount() - move);
            }
        }
        for (int s = from; s < to && rest.getAmount() > 0; s++) {
            if (!empty(items[s])) continue;
            ItemStack put = rest.clone();
            put.setAmount(Math.min(rest.getAmount(), rest.getMaxStackSize()));
            items[s] = put;
            rest.setAmount(rest.getAmount() - put.getAmount());
        }
        return rest.getAmount() > 0 ? rest : null;
    }

    @Override public void clear() { Arrays.fill(items, null); }
    @Override public InventoryHolder getHolder() { return holder; }
    @Override public List<HumanEntity> getViewers() { return new ArrayList<>(viewers); }

    /** "  slot: MATERIAL xN "name" lore: a | b" for each filled slot. */
    List<String> describeSlots(String prefix) {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            if (!empty(items[i])) lines.add(prefix + i + ": " + describe(items[i]));
        }
        return lines;
    }

    static String describe(ItemStack item) {
        if (empty(item)) return "(empty)";
        StringBuilder sb = new StringBuilder(item.getType().name()).append(" x").append(item.getAmount());
        if (item.hasItemMeta()) {
            var meta = item.getItemMeta();
            if (meta.hasDisplayName()) sb.append(" \"").append(StandinServer.plain(meta.displayName())).append('"');
            if (meta.hasLore()) {
                List<String> lore = new ArrayList<>();
                meta.lore().forEach(line -> lore.add(StandinServer.plain(line)));
                sb.append(" lore: ").append(String.join(" | ", lore));
            }
        }
        return sb.toString();
    }
}
