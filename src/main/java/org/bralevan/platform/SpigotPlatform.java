/*
 * Adapts the plugin's Adventure text, boss bars, item storage, listeners and scheduling to the
 * plain Bukkit API. Components become section-sign legacy strings before each Bukkit text setter
 * and are parsed back the same way for custom names. Boss bars are mirrored into Bukkit bars held
 * in an identity map until their last viewer leaves or cleanup runs. Items travel as prefixed
 * Base64 YAML, and each scheduling method goes through the main-thread Bukkit scheduler.
 */
package org.bralevan.platform;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bralevan.AxoMobs;
import org.bralevan.listener.ChunkListener;
import org.bralevan.util.TaskUtil;
import org.bukkit.Bukkit;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityRemoveEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.RayTraceResult;

public class SpigotPlatform {
    /**
     * Writes hex colours in the repeated-x form (§x then six §-prefixed digits), so colours
     * survive the round trip through the legacy strings Bukkit stores.
     */
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.builder()
            .character('§').hexColors().useUnusualXRepeatedCharacterHexFormat().build();
    // Marks items stored as Base64-encoded Bukkit YAML
    private static final String YAML_PREFIX = "bukkit-yaml:";
    /**
     * Keyed by object identity, so each Adventure bar instance gets its own Bukkit bar even when
     * two bars compare equal.
     */
    private final Map<BossBar, org.bukkit.boss.BossBar> bars = new IdentityHashMap<>();
    public String legacy(Component text) { return text == null ? null : LEGACY.serialize(text); }
    public void send(CommandSender sender, Component text) { sender.sendMessage(legacy(text)); }
    public void send(Server server, Component text) { server.broadcastMessage(legacy(text)); }
    public void customName(Entity entity, Component text) { entity.setCustomName(legacy(text)); }
    /**
     * Parsed with the same serializer that customName(Entity, Component) writes with, so colours
     * come back; no custom name gives null.
     */
    public Component customName(Entity entity) { String s=entity.getCustomName(); return s==null ? null : LEGACY.deserialize(s); }
    public void text(TextDisplay display, Component text) { display.setText(legacy(text)); }
    public void displayName(ItemMeta meta, Component text) { meta.setDisplayName(legacy(text)); }
    public void lore(ItemMeta meta, List<Component> lore) { meta.setLore(lore==null ? null : lore.stream().map(this::legacy).toList()); }
    public Inventory inventory(InventoryHolder holder, int size, Component title) { return Bukkit.createInventory(holder, size, legacy(title)); }
    public void teleport(Entity entity, Location destination) { entity.teleport(destination); }
    /**
     * Ownership here is only whether the caller is on the server main thread; the entity or
     * location is not consulted.
     */
    public boolean owns(Entity entity) { return Bukkit.isPrimaryThread(); }
    public boolean owns(Location location) { return Bukkit.isPrimaryThread(); }
    public double y(Entity entity) { return entity.getLocation().getY(); }
    /**
     * Bukkit reports locales such as en_us, so the underscore becomes a hyphen for
     * Locale.forLanguageTag to parse.
     */
    public Locale locale(Player player) { return Locale.forLanguageTag(player.getLocale().replace('_', '-')); }
    /**
     * An unknown UUID or an entity found in another world both give null.
     */
    public Entity entity(World world, UUID id) { Entity entity = Bukkit.getEntity(id); return entity != null && entity.getWorld().equals(world) ? entity : null; }
    public Entity target(Player player, int distance) {
        // Casts from the eyes along the view direction for up to distance blocks, ignoring fluids
        // and passable blocks, with zero ray size and the player filtered out; a block hit before
        // any entity gives a null hit entity.
        RayTraceResult hit = player.getWorld().rayTrace(player.getEyeLocation(), player.getEyeLocation().getDirection(),
                distance, FluidCollisionMode.NEVER, true, 0, entity -> !entity.equals(player));
        return hit == null ? null : hit.getHitEntity();
    }
    public void showBossBar(Player player, BossBar source) {
        // The Bukkit bar is created only on first show; every call then pushes the source's
        // current title, colour, style and progress, so calling again refreshes it. Colours map by
        // constant name, and valueOf throws IllegalArgumentException for a name Bukkit lacks.
        org.bukkit.boss.BossBar bar = bars.computeIfAbsent(source, ignored -> Bukkit.createBossBar(
                legacy(source.name()), BarColor.valueOf(source.color().name()), style(source.overlay())));
        bar.setTitle(legacy(source.name()));
        bar.setColor(BarColor.valueOf(source.color().name()));
        bar.setStyle(style(source.overlay()));
        bar.setProgress(source.progress());
        bar.addPlayer(player);
    }
    private BarStyle style(BossBar.Overlay overlay) {
        return switch (overlay) {
            case PROGRESS -> BarStyle.SOLID;
            case NOTCHED_6 -> BarStyle.SEGMENTED_6;
            case NOTCHED_10 -> BarStyle.SEGMENTED_10;
            case NOTCHED_12 -> BarStyle.SEGMENTED_12;
            case NOTCHED_20 -> BarStyle.SEGMENTED_20;
        };
    }
    public void hideBossBar(Player player, BossBar source) {
        // Removes only the given player; the bar is dropped once nobody sees it.
        org.bukkit.boss.BossBar bar = bars.get(source);
        if (bar == null) return;
        bar.removePlayer(player);
        if (bar.getPlayers().isEmpty()) bars.remove(source);
    }
    /**
     * Removes every viewer from every mirrored bar before forgetting them, so no player keeps a
     * bar that can no longer be hidden.
     */
    public void cleanup() { bars.values().forEach(org.bukkit.boss.BossBar::removeAll); bars.clear(); }
    /**
     * Stores the item under the key item in a fresh YAML document, Base64-encodes its UTF-8 text
     * and prepends the prefix, giving one line that deserializeItem reverses.
     */
    public String serializeItem(ItemStack item) {
        YamlConfiguration yaml = new YamlConfiguration();
        yaml.set("item", item);
        return YAML_PREFIX + Base64.getEncoder().encodeToString(yaml.saveToString().getBytes(StandardCharsets.UTF_8));
    }
    /**
     * Unprefixed data is refused; otherwise the prefix is cut and the rest decoded as UTF-8 YAML.
     * Bad Base64 or YAML throws, and a document without the item key yields null.
     */
    public ItemStack deserializeItem(String data) throws Exception {
        if (!data.startsWith(YAML_PREFIX)) throw new IllegalArgumentException("Paper item bytes require Paper; export the item as Bukkit YAML before migration to Spigot");
        YamlConfiguration yaml = new YamlConfiguration();
        yaml.loadFromString(new String(Base64.getDecoder().decode(data.substring(YAML_PREFIX.length())), StandardCharsets.UTF_8));
        return yaml.getItemStack("item");
    }
    protected boolean isBukkitItem(String data) { return data.startsWith(YAML_PREFIX); }
    public void register(AxoMobs plugin) {
        plugin.getCommandManager().register();
    }
    public void registerListeners(AxoMobs plugin, ChunkListener chunks) {
        plugin.getServer().getPluginManager().registerEvents(new Listener() {
            @EventHandler public void onRemoved(EntityRemoveEvent event) { chunks.onEntityRemoved(event.getEntity()); }
            // Runs off the main thread, so the message is copied here and handed to the menu
            // manager through an entity task; cancelling keeps the typed value out of public chat.
            @EventHandler(ignoreCancelled = true) public void onChat(AsyncPlayerChatEvent event) {
                Player player = event.getPlayer();
                if (!plugin.getMenuManager().isEditingInChat(player)) return;
                event.setCancelled(true);
                String message = event.getMessage();
                TaskUtil.runEntityTask(plugin, player, () -> plugin.getMenuManager().handleChatInput(player, message));
            }
        }, plugin);
    }
    /**
     * Each scheduler method does nothing once the plugin is disabled, since the Bukkit scheduler
     * rejects tasks from disabled plugins; the timer variants then return null, which callers must
     * check.
     */
    public void runGlobalTask(Plugin plugin, Runnable task) { if (plugin.isEnabled()) Bukkit.getScheduler().runTask(plugin, task); }
    public void runGlobalTaskLater(Plugin plugin, Runnable task, long delayTicks) { if (plugin.isEnabled()) Bukkit.getScheduler().runTaskLater(plugin, task, delayTicks); }
    public TaskUtil.CancelableTask runGlobalTaskTimer(Plugin plugin, Runnable task, long delayTicks, long periodTicks) {
        if (!plugin.isEnabled()) return null;
        return new TaskUtil.CancelableTask(Bukkit.getScheduler().runTaskTimer(plugin, task, delayTicks, periodTicks));
    }
    /**
     * The location only gates the call; the task runs on the main thread next tick. After disable
     * it runs at once if already on the main thread and is dropped otherwise.
     */
    public void runLocationTask(Plugin plugin, Location location, Runnable task) {
        if (location == null || location.getWorld() == null) return;
        if (!plugin.isEnabled()) { if (owns(location)) task.run(); return; }
        Bukkit.getScheduler().runTask(plugin, task);
    }
    public TaskUtil.CancelableTask runLocationTaskTimer(Plugin plugin, Location location, Runnable task, long delayTicks, long periodTicks) {
        if (location == null || location.getWorld() == null || !plugin.isEnabled()) return null;
        return new TaskUtil.CancelableTask(Bukkit.getScheduler().runTaskTimer(plugin, task, delayTicks, periodTicks));
    }
    public void runEntityTask(Plugin plugin, Entity entity, Runnable task) {
        if (entity == null) return;
        if (!plugin.isEnabled()) { if (owns(entity)) task.run(); return; }
        Bukkit.getScheduler().runTask(plugin, task);
    }
    public TaskUtil.CancelableTask runEntityTaskTimer(Plugin plugin, Entity entity, Runnable task, long delay, long period) {
        if (entity == null || !plugin.isEnabled()) return null;
        return new TaskUtil.CancelableTask(Bukkit.getScheduler().runTaskTimer(plugin, task, delay, period));
    }
    public void runAsync(Plugin plugin, Runnable task) { if (plugin.isEnabled()) Bukkit.getScheduler().runTaskAsynchronously(plugin, task); }
}
