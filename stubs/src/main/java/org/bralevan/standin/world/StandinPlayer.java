// Stand-in server: a player (messages, permissions, locale, inventory and clicks, boss bars, looking at things).
package org.bralevan.standin.world;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import org.bralevan.standin.StandinServer;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.util.RayTraceResult;

public class StandinPlayer extends StandinLiving implements Player {
    private final StandinServer server;
    private final String name;
    private final String locale;
    private final boolean allPermissions;
    final StandinPlayerInventory inventory = new StandinPlayerInventory(this);
    private final StandinInventory crafting;
    private StandinView view;
    private StandinView closing;
    private ItemStack cursor;
    private final Set<BossBar> bars = new LinkedHashSet<>();
    final Set<StandinBossBar> bukkitBars = new LinkedHashSet<>();

    /** Joins the world at its spawn; the UUID is the offline-mode one for the name. */
    public StandinPlayer(StandinServer server, String name, String locale, boolean allPermissions) {
        super(EntityType.PLAYER);
        this.server = server;
        this.name = name;
        this.locale = locale;
        this.allPermissions = allPermissions;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.crafting = new StandinInventory(this, 5, Component.text("Crafting"), true);
        this.view = new StandinView(this, crafting);
        server.world().join(this, server.world().getSpawnLocation());
    }

    /** The console's quit: the player leaves the world. */
    public void quit() {
        for (StandinBossBar bar : new ArrayList<>(bukkitBars)) bar.removePlayer(this);
        bars.clear();
        world.leave(this);
    }

    // ---- a sender

    @Override public String getName() { return name; }
    /**
     * Every permission node gets the same answer from the constructor flag, unlike Bukkit, which
     * resolves each node through defaults, attachments and op status.
     */
    @Override public boolean hasPermission(String permission) { return allPermissions; }
    @Override public boolean isOp() { return allPermissions; }
    @Override public void sendMessage(String message) { receive(StandinServer.plain(message)); }
    @Override public void sendMessage(Component message) { receive(StandinServer.plain(message)); }

    private void receive(String text) {
        for (String line : text.split("\n", -1)) server.print("[" + name + "] " + line);
    }

    @Override public boolean performCommand(String command) { return server.dispatchCommand(this, command); }
    @Override public String getLocale() { return locale; }
    @Override public Locale locale() { return Locale.forLanguageTag(locale.replace('_', '-')); }

    /**
     * A fixed standing eye height; in the game it drops while the player sneaks, swims or glides.
     */
    @Override public Location getEyeLocation() { return location.clone().add(0, 1.62, 0); }

    /** The entity the player looks at within the distance (blocks stop the look). */
    @Override
    public Entity getTargetEntity(int maxDistance) {
        RayTraceResult hit = world.rayTrace(getEyeLocation(), getEyeLocation().getDirection(), maxDistance,
                FluidCollisionMode.NEVER, true, 0, e -> e != this);
        return hit == null ? null : hit.getHitEntity();
    }

    @Override
    void afterDeath(EntityDeathEvent event) {
        String message = event instanceof PlayerDeathEvent death ? death.getDeathMessage() : null;
        if (message != null) server.broadcastMessage(message);
        // The player comes back at once at the world spawn with no PlayerRespawnEvent, unlike the
        // game, where a dead player waits to respawn and that event can change the location.
        effects.clear();
        effectEnds.clear();
        dead = false;
        killer = null;
        health = maxHealth();
        teleport(world.getSpawnLocation());
        server.print("[world] " + name + " respawned at the world spawn");
    }

    // ---- boss bars

    @Override public void showBossBar(BossBar bar) { bars.add(bar); }
    @Override public void hideBossBar(BossBar bar) { bars.remove(bar); }

    /** The `bars` verb: the boss bars the player sees, Adventure's and Bukkit's. */
    public List<String> describeBars() {
        List<String> lines = new ArrayList<>();
        for (BossBar bar : bars) {
            lines.add("[bars] " + name + ": " + StandinServer.plain(bar.name()) + " " + Math.round(bar.progress() * 100) + "% "
                    + bar.color() + " " + bar.overlay());
        }
        for (StandinBossBar bar : bukkitBars) lines.add("[bars] " + name + ": " + bar.describe());
        if (lines.isEmpty()) lines.add("[bars] " + name + " sees no boss bars");
        return lines;
    }

    // ---- inventories

    @Override public PlayerInventory getInventory() { return inventory; }
    @Override public InventoryView getOpenInventory() { return view; }
    public ItemStack getItemOnCursor() { return cursor == null ? new ItemStack(Material.AIR) : cursor; }
    public void setItemOnCursor(ItemStack item) { cursor = StandinInventory.empty(item) ? null : item.clone(); }

    /** Closes what is open first (InventoryCloseEvent), then opens the inventory. */
    @Override
    public InventoryView openInventory(Inventory inventory) {
        if (!(inventory instanceof StandinInventory top)) throw new IllegalArgumentException("Not a stand-in inventory");
        closeInventory();
        // No InventoryOpenEvent is called here, unlike Bukkit, where a listener can cancel the
        // opening.
        view = new StandinView(this, top);
        top.viewers.add(this);
        return view;
    }

    /** InventoryCloseEvent for the open top inventory; the player's crafting grid is open afterwards. */
    @Override
    public void closeInventory() {
        StandinView old = view;
        if (old.top == crafting || closing == old) return;
        closing = old;
        try {
            server.callEvent(new InventoryCloseEvent(old));
        } finally {
            closing = null;
            old.top.viewers.remove(this);
        }
        if (view == old) view = new StandinView(this, crafting);
        if (cursor != null) {
            inventory.addItem(cursor).values().forEach(rest -> world.dropItem(getLocation(), rest));
            cursor = null;
        }
    }

    /** The console's cursor. */
    public void setCursor(ItemStack item) { setItemOnCursor(item); }

    /** The console's give: the held slot if free, else the first free hotbar slot, else the first free slot. */
    public void give(Material material, int amount) {
        int slot = inventory.getItem(inventory.held) == null ? inventory.held : -1;
        for (int i = 0; i < 36 && slot < 0; i++) if (inventory.getItem(i) == null) slot = i;
        ItemStack item = new ItemStack(material, amount);
        if (slot < 0) {
            world.dropItem(getLocation(), item);
            return;
        }
        inventory.setItem(slot, item);
        server.print("[world] " + name + " got " + amount + " x " + material + " in slot " + slot);
    }

    /** The console's interact: PlayerInteractEntityEvent with the main hand. */
    public void interact(Entity entity) {
        server.callEvent(new PlayerInteractEntityEvent(this, entity, EquipmentSlot.HAND));
    }

    /** The console's click: InventoryClickEvent; when nobody cancels it, what Minecraft does with such a click. */
    public void click(int rawSlot, ClickType type, int hotbarKey) {
        StandinView v = view;
        if (rawSlot != -999 && (rawSlot < 0 || rawSlot >= v.countSlots())) {
            throw new IllegalArgumentException("No raw slot " + rawSlot + " in " + name + "'s view (0.." + (v.countSlots() - 1) + ")");
        }
        if (type == ClickType.NUMBER_KEY && (hotbarKey < 0 || hotbarKey > 8)) throw new IllegalArgumentException("Number key must be 0..8");
        InventoryClickEvent event = new InventoryClickEvent(v, rawSlot, type, hotbarKey);
        server.callEvent(event);
        if (event.isCancelled() || view != v) return;
        ItemStack current = rawSlot < 0 ? null : v.getItem(rawSlot);
        switch (type) {
            case LEFT -> {
                if (rawSlot < 0) dropCursor(Integer.MAX_VALUE);
                else leftClick(v, rawSlot, current);
            }
            case RIGHT -> {
                if (rawSlot < 0) dropCursor(1);
                else rightClick(v, rawSlot, current);
            }
            case SHIFT_LEFT, SHIFT_RIGHT -> { if (current != null) shiftMove(v, rawSlot, current); }
            case NUMBER_KEY -> swap(v, rawSlot, hotbarKey);
            case SWAP_OFFHAND -> swap(v, rawSlot, StandinPlayerInventory.OFF_HAND);
            case DROP, CONTROL_DROP -> {
                if (current == null) break;
                int amount = type == ClickType.DROP ? 1 : current.getAmount();
                ItemStack dropped = current.clone();
                dropped.setAmount(amount);
                current.setAmount(current.getAmount() - amount);
                v.setItem(rawSlot, current.getAmount() > 0 ? current : null);
                world.dropItem(getLocation(), dropped);
            }
            case DOUBLE_CLICK -> collect(v);
            default -> { }
        }
    }

    private void leftClick(StandinView v, int raw, ItemStack current) {
        if (cursor == null) {
            cursor = current;
            v.setItem(raw, null);
        } else if (current == null) {
            v.setItem(raw, cursor);
            cursor = null;
        } else if (current.isSimilar(cursor)) {
            int move = Math.min(cursor.getAmount(), current.getMaxStackSize() - current.getAmount());
            current.setAmount(current.getAmount() + Math.max(0, move));
            cursor.setAmount(cursor.getAmount() - Math.max(0, move));
            v.setItem(raw, current);
            if (cursor.getAmount() <= 0) cursor = null;
        } else {
            v.setItem(raw, cursor);
            cursor = current;
        }
    }

    private void rightClick(StandinView v, int raw, ItemStack current) {
        if (cursor == null) {
            if (current == null) return;
            int half = (current.getAmount() + 1) / 2;
            cursor = current.clone();
            cursor.setAmount(half);
            current.setAmount(current.getAmount() - half);
            v.setItem(raw, current.getAmount() > 0 ? current : null);
        } else if (current == null || (current.isSimilar(cursor) && current.getAmount() < current.getMaxStackSize())) {
            ItemStack one = cursor.clone();
            one.setAmount(current == null ? 1 : current.getAmount() + 1);
            v.setItem(raw, one);
            cursor.setAmount(cursor.getAmount() - 1);
            if (cursor.getAmount() <= 0) cursor = null;
        } else if (!current.isSimilar(cursor)) {
            v.setItem(raw, cursor);
            cursor = current;
        }
    }

    /** Shift-click: to the other inventory (with only the crafting grid open: between hotbar and main slots). */
    private void shiftMove(StandinView v, int raw, ItemStack current) {
        ItemStack rest;
        if (v.getInventory(raw) == v.top) rest = inventory.fill(current, 0, 36);
        else if (v.top != crafting) rest = v.top.fill(current, 0, v.top.getSize());
        else rest = v.convertSlot(raw) < 9 ? inventory.fill(current, 9, 36) : inventory.fill(current, 0, 9);
        v.setItem(raw, rest);
    }

    private void swap(StandinView v, int raw, int playerSlot) {
        ItemStack here = v.getItem(raw);
        ItemStack there = inventory.getItem(playerSlot);
        v.setItem(raw, there);
        inventory.setItem(playerSlot, here);
    }

    /** Double click: similar stacks from the view gather on the cursor, up to a full stack. */
    private void collect(StandinView v) {
        if (cursor == null) return;
        // Slots are taken in raw order, unlike the game, which gathers partial stacks before full
        // ones.
        for (int raw = 0; raw < v.countSlots() && cursor.getAmount() < cursor.getMaxStackSize(); raw++) {
            ItemStack item = v.getItem(raw);
            if (item == null || !item.isSimilar(cursor)) continue;
            int move = Math.min(item.getAmount(), cursor.getMaxStackSize() - cursor.getAmount());
            cursor.setAmount(cursor.getAmount() + move);
            item.setAmount(item.getAmount() - move);
            v.setItem(raw, item.getAmount() > 0 ? item : null);
        }
    }

    private void dropCursor(int amount) {
        if (cursor == null) return;
        ItemStack dropped = cursor.clone();
        dropped.setAmount(Math.min(amount, cursor.getAmount()));
        cursor.setAmount(cursor.getAmount() - dropped.getAmount());
        if (cursor.getAmount() <= 0) cursor = null;
        world.dropItem(getLocation(), dropped);
    }

    /** The console's drag: the cursor stack spreads evenly over the slots that can take it (InventoryDragEvent). */
    public void drag(List<Integer> rawSlots) {
        if (cursor == null) throw new IllegalArgumentException(name + " has nothing on the cursor");
        StandinView v = view;
        List<Integer> slots = new ArrayList<>();
        for (int raw : rawSlots) {
            if (raw < 0 || raw >= v.countSlots()) throw new IllegalArgumentException("No raw slot " + raw + " in " + name + "'s view");
            ItemStack here = v.getItem(raw);
            if (!slots.contains(raw) && (here == null || (here.isSimilar(cursor) && here.getAmount() < here.getMaxStackSize()))) slots.add(raw);
        }
        if (slots.isEmpty()) return;
        int each = Math.max(1, cursor.getAmount() / slots.size());
        int left = cursor.getAmount();
        Map<Integer, ItemStack> placed = new LinkedHashMap<>();
        for (int raw : slots) {
            if (left <= 0) break;
            ItemStack here = v.getItem(raw);
            int has = here == null ? 0 : here.getAmount();
            int add = Math.min(Math.min(each, left), cursor.getMaxStackSize() - has);
            ItemStack result = cursor.clone();
            result.setAmount(has + add);
            placed.put(raw, result);
            left -= add;
        }
        ItemStack newCursor = null;
        if (left > 0) {
            newCursor = cursor.clone();
            newCursor.setAmount(left);
        }
        // The drag is always reported as a left-button drag; the game's right-button drag, one
        // item per slot, has no counterpart here.
        InventoryDragEvent event = new InventoryDragEvent(v, newCursor, cursor.clone(), false, placed);
        server.callEvent(event);
        if (event.isCancelled() || view != v) return;
        placed.forEach(v::setItem);
        setItemOnCursor(event.getCursor());
    }

    /** The `inv` verb: the open inventory's title and slots, then the player's own inventory. */
    public List<String> describeInventory() {
        List<String> lines = new ArrayList<>();
        if (view.top == crafting) {
            lines.add("[inv] " + name + " has no inventory open");
        } else {
            lines.add("[inv] " + name + " sees \"" + view.top.plainTitle() + "\" (" + view.top.getSize() + " slots)");
            lines.addAll(view.top.describeSlots("[inv]   "));
        }
        lines.add("[inv] " + name + "'s inventory (held slot " + inventory.held + "):");
        lines.addAll(inventory.describeSlots("[inv]   "));
        if (cursor != null) lines.add("[inv] cursor: " + StandinInventory.describe(cursor));
        return lines;
    }
}
