/*
 * Serves placeholders under "axomobs": keys starting with "generator_" go to GeneratorManager, and
 * the mob_ keys describe the mob the asking player is looking at. A repeating entity task per
 * player saves that player's current target in targets every 5 ticks; joins start the task and
 * quits cancel it. onPlaceholderRequest only reads that map and the mob tracker. run is the
 * shutdown hook, which cancels all tasks and unregisters the expansion and its listener.
 */
package org.bralevan.integration.placeholder;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bralevan.AxoMobs;
import org.bralevan.generator.GeneratorManager;
import org.bralevan.mob.MobInstance;
import org.bralevan.platform.Platform;
import org.bralevan.util.TaskUtil;
import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AxoMobsExpansion extends PlaceholderExpansion implements Listener, Runnable {

    /** The target keys onPlaceholderRequest answers. */
    private static final Set<String> MOB_KEYS = Set.of("mob_name", "mob_id", "mob_level",
            "mob_health", "mob_max_health", "mob_health_percent");
    private final AxoMobs plugin;
    private final Map<UUID, UUID> targets = new ConcurrentHashMap<>();
    private final Map<UUID, TaskUtil.CancelableTask> targetTasks = new ConcurrentHashMap<>();

    public AxoMobsExpansion(AxoMobs plugin) {
        this.plugin = plugin;
    }

    @Override @NotNull
    public String getIdentifier() { return "axomobs"; }

    @Override @NotNull
    public String getAuthor() { return "ExampleDev"; }

    @Override @NotNull
    public String getVersion() { return plugin.getDescription().getVersion(); }

    /**
     * Returning true asks PlaceholderAPI to keep this expansion registered across its own reloads.
     */
    @Override
    public boolean persist() { return true; }

    public void startTrackingTargets() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            startTrackingTarget(player);
        }
    }

    public void stopTrackingTargets() {
        for (TaskUtil.CancelableTask task : targetTasks.values()) task.cancel();
        targetTasks.clear();
        targets.clear();
    }

    @Override
    public void run() {
        // Tasks are cancelled before unregistering so no timer keeps writing into the cleared map.
        stopTrackingTargets();
        unregister();
        HandlerList.unregisterAll(this);
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        startTrackingTarget(event.getPlayer());
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        UUID playerUuid = event.getPlayer().getUniqueId();
        TaskUtil.CancelableTask task = targetTasks.remove(playerUuid);
        if (task != null) task.cancel();
        targets.remove(playerUuid);
    }

    /**
     * Any existing task is cancelled first, so calling this again for the same player leaves one
     * timer, not two.
     */
    private void startTrackingTarget(Player player) {
        UUID playerUuid = player.getUniqueId();
        TaskUtil.CancelableTask oldTask = targetTasks.remove(playerUuid);
        if (oldTask != null) oldTask.cancel();

        TaskUtil.CancelableTask task = TaskUtil.runEntityTaskTimer(plugin, player, () -> {
            Entity target = Platform.get().target(player, 10);
            // A missing target removes the entry, so mob placeholders go blank rather than show
            // the last mob.
            if (target == null) {
                targets.remove(playerUuid);
            } else {
                targets.put(playerUuid, target.getUniqueId());
            }
        }, 1L, 5L);
        // A null task is not stored, so there is nothing to cancel for that player on quit.
        if (task != null) targetTasks.put(playerUuid, task);
    }

    @Override
    public @Nullable String onPlaceholderRequest(Player player, @NotNull String params) {
        // Lower-casing lets "MOB_LEVEL" match "mob_level".
        String key = params.toLowerCase();
        // Generator keys are answered before the player check, so they also work with no player.
        if (key.startsWith("generator_")) {
            return resolveGeneratorPlaceholder(plugin.getGeneratorManager(), key.substring("generator_".length()));
        }
        if (player == null) return null;
        UUID targetUuid = targets.get(player.getUniqueId());
        // A known mob key with no target gives an empty string so it renders blank, while an
        // unknown key gives null and PlaceholderAPI leaves the text unchanged.
        if (targetUuid == null) return MOB_KEYS.contains(key) ? "" : null;
        MobInstance mob = plugin.getMobTracker().get(targetUuid);
        if (mob == null) return MOB_KEYS.contains(key) ? "" : null;

        return switch (key) {
            case "mob_name" -> mob.getDisplayName();
            case "mob_id" -> mob.getDefinition().getId();
            case "mob_level" -> String.valueOf(mob.getLevel());
            // The int casts truncate, so 19.7 health shows as "19".
            case "mob_health" -> String.valueOf((int) mob.getLastKnownHealth());
            case "mob_max_health" -> String.valueOf((int) mob.getMaxHealth());
            case "mob_health_percent" -> String.valueOf((int) mob.getHealthPercent());
            default -> null;
        };
    }

    public static @Nullable String resolveGeneratorPlaceholder(@Nullable GeneratorManager gen, @Nullable String sub) {
        return GeneratorManager.resolvePlaceholder(gen, sub);
    }
}
