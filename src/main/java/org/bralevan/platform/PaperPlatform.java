/*
 * Paper adapter that overrides the Spigot base to call Paper's Adventure Component APIs directly.
 * It adds asynchronous teleport, region-ownership checks, byte-based item serialization and
 * Paper's own event types. Platform creates it reflectively when Paper classes are present and
 * Folia's are not. register defers command registration to the COMMANDS lifecycle event.
 * registerListeners routes chat input to menu editing and feeds entity add and remove events to
 * ChunkListener.
 */
package org.bralevan.platform;

import com.destroystokyo.paper.event.entity.EntityAddToWorldEvent;
import com.destroystokyo.paper.event.entity.EntityRemoveFromWorldEvent;

import io.papermc.paper.event.player.AsyncChatEvent;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bralevan.AxoMobs;
import org.bralevan.command.PaperCommandManager;
import org.bralevan.listener.ChunkListener;
import org.bralevan.util.TaskUtil;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class PaperPlatform extends SpigotPlatform {

    @Override public void send(CommandSender sender, Component message) {
        sender.sendMessage(message);
    }

    @Override public void send(Server server, Component message) {
        server.sendMessage(message);
    }

    @Override public void customName(Entity entity, Component name) {
        entity.customName(name);
    }

    @Override public Component customName(Entity entity) {
        return entity.customName();
    }

    @Override public void text(TextDisplay display, Component text) {
        display.text(text);
    }

    @Override public void displayName(ItemMeta meta, Component name) {
        meta.displayName(name);
    }

    @Override public void lore(ItemMeta meta, List<Component> lore) {
        meta.lore(lore);
    }

    @Override public Inventory inventory(InventoryHolder holder, int size, Component title) {
        return Bukkit.createInventory(holder, size, title);
    }

    @Override public void teleport(Entity entity, Location location) {
        // The future returned by teleportAsync is not awaited, so the entity may not have moved
        // yet when this returns.
        entity.teleportAsync(location);
    }

    /**
     * Asks Paper whether the calling thread's region owns the entity; the Location overload below
     * does the same for a position.
     */
    @Override public boolean owns(Entity entity) {
        return Bukkit.isOwnedByCurrentRegion(entity);
    }

    @Override public boolean owns(Location location) {
        return Bukkit.isOwnedByCurrentRegion(location);
    }

    @Override public double y(Entity entity) {
        return entity.getY();
    }

    @Override public Locale locale(Player player) {
        return player.locale();
    }

    @Override public Entity entity(World world, UUID uuid) {
        return world.getEntity(uuid);
    }

    @Override public Entity target(Player player, int maxDistance) {
        return player.getTargetEntity(maxDistance);
    }

    @Override public void showBossBar(Player player, BossBar bar) {
        player.showBossBar(bar);
    }

    @Override public void hideBossBar(Player player, BossBar bar) {
        player.hideBossBar(bar);
    }

    @Override public String serializeItem(ItemStack item) {
        // Paper's binary item format, encoded as Base64 text.
        return Base64.getEncoder().encodeToString(item.serializeAsBytes());
    }

    @Override public ItemStack deserializeItem(String data) throws Exception {
        // Strings in the Bukkit format still go through the Spigot base; anything else is decoded
        // as Base64 Paper bytes, and a malformed string throws.
        return isBukkitItem(data)
                ? super.deserializeItem(data)
                : ItemStack.deserializeBytes(Base64.getDecoder().decode(data));
    }

    @Override
    public void register(AxoMobs plugin) {
        PaperCommandManager commands = new PaperCommandManager(plugin);
        // Registration waits until Paper fires the COMMANDS lifecycle event, whose registrar is
        // handed to the manager.
        plugin.getLifecycleManager().registerEventHandler(LifecycleEvents.COMMANDS,
                event -> commands.register(event.registrar()));
    }

    @Override
    public void registerListeners(AxoMobs plugin, ChunkListener chunks) {
        plugin.getServer().getPluginManager().registerEvents(new Listener() {
            // ignoreCancelled skips chat that other listeners have already cancelled.
            @EventHandler(ignoreCancelled = true)
            public void onChat(AsyncChatEvent event) {
                Player player = event.getPlayer();
                if (!plugin.getMenuManager().isEditingInChat(player)) return;
                // Cancelled so the typed value is not broadcast as chat.
                event.setCancelled(true);
                // Uses the original message, before other listeners could alter it, flattened to
                // plain text without formatting.
                String message = PlainTextComponentSerializer.plainText().serialize(event.originalMessage());
                // Chat events arrive off the main thread, so menu handling is scheduled as a task
                // tied to the player.
                TaskUtil.runEntityTask(plugin, player, () -> plugin.getMenuManager().handleChatInput(player, message));
            }

            @EventHandler
            public void onAdded(EntityAddToWorldEvent event) {
                // Forwards each entity joining a world to ChunkListener individually; removals
                // below are handled the same way.
                chunks.onEntityAdded(event.getEntity());
            }

            @EventHandler
            public void onRemoved(EntityRemoveFromWorldEvent event) {
                chunks.onEntityRemoved(event.getEntity());
            }
        }, plugin);
    }
}
