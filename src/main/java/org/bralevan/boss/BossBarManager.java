/*
 * Shows each boss's bar only to players near it, using two kinds of repeating tasks that meet in a
 * shared map of snapshots. A per-boss task, started by createBar, copies the boss's position,
 * radius, title and health into an immutable snapshot. A per-player task scans the snapshots in
 * the player's world, keeps the nearest ones within radius up to the configured cap, and shows or
 * hides that player's bars to match. Each player holds their own BossBar objects, so updating one
 * player's view never changes another's.
 */
package org.bralevan.boss;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;

import org.bralevan.AxoMobs;
import org.bralevan.mob.MobInstance;
import org.bralevan.platform.Platform;
import org.bralevan.util.TaskUtil;
import org.bralevan.util.TextUtil;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Handles boss bars server-side as a per-player overlay:
 * - boss knows where it is
 * - players check distance
 * - matching bars become visible
 * - non-matching bars are hidden for that player
 */
public class BossBarManager implements Listener {

    private final AxoMobs plugin;

    /**
     * Latest state of each active boss, keyed by mob UUID. Boss tasks write it and player tasks
     * read it, so it is a concurrent map.
     */
    private final Map<UUID, BossSnapshot> snapshots = new ConcurrentHashMap<>();
    /**
     * Repeating update task per boss. It is kept so it can be cancelled on removal or replaced
     * when createBar runs again.
     */
    private final Map<UUID, TaskUtil.CancelableTask> bossTasks = new ConcurrentHashMap<>();
    /**
     * Repeating scan task per online player, keyed by player UUID.
     */
    private final Map<UUID, TaskUtil.CancelableTask> playerTasks = new ConcurrentHashMap<>();

    /**
     * PlayerUUID -> MobUUID -> boss bar shown to that player.
     */
    private final Map<UUID, Map<UUID, BossBar>> playerBars = new ConcurrentHashMap<>();

    public BossBarManager(AxoMobs plugin) {
        this.plugin = plugin;
    }

    /**
     * Covers players who are already online when this runs. Later joins go through onPlayerJoin.
     */
    public void start() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            startPlayerUpdates(player);
        }
    }

    public void reload() {
        // Recalculate player-visible boss bars with new settings/radius.
        for (Player player : Bukkit.getOnlinePlayers()) {
            // startPlayerUpdates cancels the old task first, so this picks up a new update
            // interval without doubling tasks.
            startPlayerUpdates(player);
        }

        // Refresh active boss snapshots with new boss bar config.
        for (MobInstance mob : plugin.getMobTracker().getAll()) {
            // For a mob whose bar is now disabled, createBar removes the bar. For the others it
            // refreshes the snapshot and restarts the boss timer.
            if (mob.getDefinition().getBossBarConfig() != null) {
                createBar(mob);
            }
        }
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        startPlayerUpdates(event.getPlayer());
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Cancels the scan task, hides any shown bars and drops the player's bar map, so a rejoin
        // starts empty.
        stopPlayerUpdates(event.getPlayer().getUniqueId());
    }

    public void createBar(MobInstance mob) {
        LivingEntity entity = mob.getEntity();

        if (entity == null) {
            return;
        }

        // The work goes through TaskUtil's entity task for this entity instead of running inline.
        // A mob with no entity is skipped.
        TaskUtil.runEntityTask(plugin, entity, () -> createBarNow(mob, entity));
    }

    public void updateBar(MobInstance mob) {
        LivingEntity entity = mob.getEntity();

        if (entity == null) {
            return;
        }

        TaskUtil.runEntityTask(plugin, entity, () -> updateBarNow(mob, entity));
    }

    private void createBarNow(MobInstance mob, LivingEntity entity) {
        if (!entity.isValid() || entity.isDead()) {
            return;
        }

        BossBarConfig config = mob.getDefinition().getBossBarConfig();

        // A bar needs both the mob's own config and the global bossbar switch. Otherwise any
        // existing bar and its timer are torn down.
        if (config == null || !config.isEnabled() || !plugin.getConfigManager().isBossbarEnabled()) {
            removeBar(mob.getEntityUuid());
            return;
        }

        // A first snapshot is built right away so nearby players can see the bar before the
        // timer's first run.
        updateBarNow(mob, entity);
        startBossUpdates(mob, entity);
    }

    private void startBossUpdates(MobInstance mob, LivingEntity entity) {
        // Removing the old task before scheduling keeps at most one timer per boss when createBar
        // is called again, for example on reload.
        TaskUtil.CancelableTask oldTask = bossTasks.remove(mob.getEntityUuid());

        if (oldTask != null) {
            oldTask.cancel();
        }

        // The interval is clamped to at least 1 and used as both the first delay and the period.
        int interval = Math.max(1, plugin.getConfigManager().getBossbarUpdateInterval());

        TaskUtil.CancelableTask task = TaskUtil.runEntityTaskTimer(
                plugin,
                entity,
                () -> updateBarNow(mob, entity),
                interval,
                interval
        );

        // If no task comes back, no timer entry is stored, but the snapshot already written by
        // updateBarNow remains.
        if (task != null) {
            bossTasks.put(mob.getEntityUuid(), task);
        }
    }

    private void updateBarNow(MobInstance mob, LivingEntity entity) {
        // A dead or invalid entity removes its own bar, and removeBar also cancels this very
        // timer.
        if (!entity.isValid() || entity.isDead()) {
            removeBar(mob.getEntityUuid());
            return;
        }

        BossBarConfig config = mob.getDefinition().getBossBarConfig();

        if (config == null || !config.isEnabled() || !plugin.getConfigManager().isBossbarEnabled()) {
            removeBar(mob.getEntityUuid());
            return;
        }

        Location location = entity.getLocation();

        // With no world, the snapshot is not updated and any previous snapshot stays.
        if (location.getWorld() == null) {
            return;
        }

        // Captures plain values and a prepared title so player tasks never read the boss entity.
        // Progress is health percent divided by 100 and clamped to [0, 1], so 45 becomes 0.45 and
        // 120 becomes 1.0.
        BossSnapshot snapshot = new BossSnapshot(
                mob.getEntityUuid(),
                location.getWorld().getUID(),
                location.getX(),
                location.getY(),
                location.getZ(),
                config.getRadius(),
                buildTitle(mob, config),
                (float) Math.max(0.0, Math.min(1.0, mob.getHealthPercent() / 100.0D)),
                config.getColor(),
                config.getStyle()
        );

        // Replaces the previous snapshot for this mob. Player tasks pick it up on their next run.
        snapshots.put(mob.getEntityUuid(), snapshot);
    }

    private void startPlayerUpdates(Player player) {
        UUID playerUuid = player.getUniqueId();

        TaskUtil.CancelableTask oldTask = playerTasks.remove(playerUuid);

        if (oldTask != null) {
            oldTask.cancel();
        }

        int interval = Math.max(1, plugin.getConfigManager().getBossbarUpdateInterval());

        // The first run comes after a delay of 1, so a joining player gets bars almost at once,
        // then one run every interval.
        TaskUtil.CancelableTask task = TaskUtil.runEntityTaskTimer(
                plugin,
                player,
                () -> updatePlayerBars(player),
                1L,
                interval
        );

        if (task != null) {
            playerTasks.put(playerUuid, task);
        }
    }

    /**
     * Gathers every snapshot in the player's world whose radius reaches the player, then shows the
     * nearest ones up to the cap and hides the rest.
     */
    private void updatePlayerBars(Player player) {
        Location location = player.getLocation();

        if (location.getWorld() == null) {
            return;
        }

        UUID worldUuid = location.getWorld().getUID();
        // At least one bar is allowed even if the cap is set to 0 or below.
        int maxVisible = Math.max(1, plugin.getConfigManager().getMaxBossbarsPerPlayer());

        List<Candidate> candidates = new ArrayList<>();

        for (BossSnapshot snapshot : snapshots.values()) {
            if (!snapshot.worldUuid().equals(worldUuid)) {
                continue;
            }

            double dx = location.getX() - snapshot.x();
            double dy = location.getY() - snapshot.y();
            double dz = location.getZ() - snapshot.z();

            // Squared distances avoid a square root. For a player at (0,64,0) and a boss at
            // (3,64,4), the sum is 9+0+16=25, which is within 900 for radius 30, so the boss
            // qualifies.
            double distanceSquared = dx * dx + dy * dy + dz * dz;
            double radiusSquared = (double) snapshot.radius() * snapshot.radius();

            if (distanceSquared <= radiusSquared) {
                candidates.add(new Candidate(snapshot, distanceSquared));
            }
        }

        // Nearest bosses come first, so when more are in range than the cap allows, the closest
        // ones win.
        candidates.sort(Comparator.comparingDouble(Candidate::distanceSquared));

        // Created on the first scan, this map holds the bar objects this player currently sees and
        // reuses them across runs.
        Map<UUID, BossBar> bars = playerBars.computeIfAbsent(player.getUniqueId(), ignored -> new HashMap<>());
        Set<UUID> desired = ConcurrentHashMap.newKeySet();

        // For example, a cap of 3 with 5 candidates shows the 3 nearest.
        int visible = Math.min(maxVisible, candidates.size());

        for (int i = 0; i < visible; i++) {
            BossSnapshot snapshot = candidates.get(i).snapshot();

            // Each bar is created once per mob for this player, then updated in place with the
            // latest snapshot on later runs.
            BossBar bossBar = bars.computeIfAbsent(snapshot.mobUuid(), ignored -> BossBar.bossBar(
                    snapshot.title(),
                    snapshot.progress(),
                    snapshot.color(),
                    snapshot.overlay()
            ));

            bossBar.name(snapshot.title());
            bossBar.progress(snapshot.progress());
            bossBar.color(snapshot.color());
            bossBar.overlay(snapshot.overlay());

            Platform.get().showBossBar(player, bossBar);
            desired.add(snapshot.mobUuid());
        }

        // A bar that was not chosen on this run is hidden and dropped. This covers a boss that
        // moved out of range, fell past the cap, or lost its snapshot.
        bars.entrySet().removeIf(entry -> {
            if (desired.contains(entry.getKey())) {
                return false;
            }

            Platform.get().hideBossBar(player, entry.getValue());
            return true;
        });
    }

    /**
     * Cancels the boss timer, forgets its snapshot, and queues a hide on each online player's own
     * task.
     */
    public void removeBar(UUID mobUuid) {
        TaskUtil.CancelableTask task = bossTasks.remove(mobUuid);

        if (task != null) {
            task.cancel();
        }

        BossSnapshot removed = snapshots.remove(mobUuid);

        // Nothing was tracked for this mob, so there is nothing to hide. Repeated calls for the
        // same mob return here.
        if (removed == null && task == null) {
            return;
        }

        for (Player player : Bukkit.getOnlinePlayers()) {
            TaskUtil.runEntityTask(plugin, player, () -> hidePlayerBar(player, mobUuid));
        }
    }

    private void hidePlayerBar(Player player, UUID mobUuid) {
        Map<UUID, BossBar> bars = playerBars.get(player.getUniqueId());

        if (bars == null) {
            return;
        }

        BossBar bar = bars.remove(mobUuid);

        if (bar != null) {
            Platform.get().hideBossBar(player, bar);
        }
    }

    private void stopPlayerUpdates(UUID playerUuid) {
        TaskUtil.CancelableTask task = playerTasks.remove(playerUuid);

        if (task != null) {
            task.cancel();
        }

        Map<UUID, BossBar> removed = playerBars.remove(playerUuid);
        Player player = Bukkit.getPlayer(playerUuid);

        // Hiding needs the player object. If the player is no longer found, the bar map is simply
        // dropped.
        if (player != null && removed != null) {
            removed.values().forEach(bar -> Platform.get().hideBossBar(player, bar));
        }
    }

    private Component buildTitle(MobInstance mob, BossBarConfig config) {
        String title = config.getTitle();

        // Applies the same fallback as BossBarConfig, then passes the title and the mob's
        // placeholders to TextUtil.parse.
        if (title == null || title.isBlank() || "Boss".equalsIgnoreCase(title) || "<red>Boss".equalsIgnoreCase(title)) {
            title = "<red>%name%";
        }

        return TextUtil.parse(title, mob.getPlaceholders());
    }

    /**
     * Cancels every task and clears all shared state. Hiding is still queued per player, on that
     * player's task.
     */
    public void cleanup() {
        for (TaskUtil.CancelableTask task : bossTasks.values()) {
            task.cancel();
        }

        for (TaskUtil.CancelableTask task : playerTasks.values()) {
            task.cancel();
        }

        bossTasks.clear();
        playerTasks.clear();
        snapshots.clear();

        playerBars.forEach((playerUuid, bars) -> {
            Player player = Bukkit.getPlayer(playerUuid);

            if (player == null) {
                return;
            }

            // The lambda keeps its own reference to the inner map, so clearing playerBars below
            // does not empty what it hides.
            TaskUtil.runEntityTask(plugin, player, () -> bars.values().forEach(bar -> Platform.get().hideBossBar(player, bar)));
        });

        playerBars.clear();
    }

    /**
     * Immutable copy of a boss's state at its last update. The boss task writes it and player
     * tasks read it.
     */
    private record BossSnapshot(
            UUID mobUuid,
            UUID worldUuid,
            double x,
            double y,
            double z,
            int radius,
            Component title,
            float progress,
            BossBar.Color color,
            BossBar.Overlay overlay
    ) {}

    /**
     * A snapshot paired with its squared distance from the scanning player, used for sorting.
     */
    private record Candidate(BossSnapshot snapshot, double distanceSquared) {}
}
