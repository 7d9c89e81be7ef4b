/*
 * Keeps a text display riding on each tracked mob that shows its level, name and health. When
 * attaching the display fails, the text goes on the mob's native custom name instead. When
 * displays are disabled, the native name is always used. Outside Folia, one global timer runs
 * every tick and updates a single bucket of mobs, hashed by UUID modulo the interval. On Folia,
 * each mob gets its own entity timer. Per-mob maps are keyed by mob UUID and cache the last
 * rendered text and offsets, so repeated updates skip unchanged work. Public entry points hop onto
 * the entity's scheduler before touching entities.
 */
package org.bralevan.display;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;

import org.bralevan.AxoMobs;
import org.bralevan.config.ConfigManager;
import org.bralevan.mob.MobInstance;
import org.bralevan.platform.Platform;
import org.bralevan.util.Keys;
import org.bralevan.util.TaskUtil;
import org.bralevan.util.TextUtil;
import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.TextDisplay;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class DisplayManager {

    private final AxoMobs plugin;
    /**
     * Maps a mob UUID to the UUID of the TextDisplay currently attached to it. There is no entry
     * while the mob uses its native name or is hidden.
     */
    private final Map<UUID, UUID> mobToDisplay = new ConcurrentHashMap<>();
    private final Map<UUID, DisplayState> displayStates = new ConcurrentHashMap<>();
    private final Map<UUID, TaskUtil.CancelableTask> updateTasks = new ConcurrentHashMap<>();
    private final Set<UUID> nativeFallbacks = ConcurrentHashMap.newKeySet();
    /**
     * Only filled outside Folia. The key is floorMod(mob UUID hash, interval), and each bucket is
     * updated once per interval ticks.
     */
    private final Map<Integer, Map<UUID, ScheduledDisplay>> sharedBuckets = new HashMap<>();
    private volatile DisplaySettings settings;
    private TaskUtil.CancelableTask sharedUpdateTask;
    /**
     * Counts global timer ticks. With interval 4, ticks 0,1,2,3,4… visit buckets 0,1,2,3,0…, so
     * each mob refreshes every 4 ticks.
     */
    private long sharedTick;

    /**
     * An immutable snapshot of config values; reload swaps in a new one through the volatile
     * field.
     */
    private record DisplaySettings(int interval, boolean enabled, String format, double verticalOffset) {}
    private record ScheduledDisplay(MobInstance mob, LivingEntity entity) {}

    /**
     * Caches the inputs of the last rendered text and offsets for one mob. The NaN offsets make
     * the first non-forced distance check fail, because abs(NaN - x) < 0.01 is false, so a
     * position is always applied the first time.
     */
    private static final class DisplayState {
        private String name;
        private String format;
        private int level;
        private long health;
        private long maxHealth;
        private double topOffset = Double.NaN;
        private double passengerAnchorOffset = Double.NaN;

        /**
         * Health is compared after truncation to long, so a drop from 19.6 to 19.2 does not count
         * as a change. A null display name compares equal to "".
         */
        private boolean matchesText(MobInstance mob, String currentFormat) {
            return level == mob.getLevel()
                && health == (long) mob.getLastKnownHealth()
                && maxHealth == (long) mob.getMaxHealth()
                && Objects.equals(name, Objects.toString(mob.getDisplayName(), ""))
                && Objects.equals(format, currentFormat);
        }

        private void captureText(MobInstance mob, String currentFormat) {
            name = Objects.toString(mob.getDisplayName(), "");
            format = currentFormat;
            level = mob.getLevel();
            health = (long) mob.getLastKnownHealth();
            maxHealth = (long) mob.getMaxHealth();
        }
    }

    public DisplayManager(AxoMobs plugin) {
        this.plugin = plugin;
        this.settings = readSettings();
    }

    /**
     * The interval is clamped to at least 1, so the floorMod calls never divide by zero.
     */
    private DisplaySettings readSettings() {
        ConfigManager config = plugin.getConfigManager();
        return new DisplaySettings(
            Math.max(1, config.getDisplayUpdateInterval()),
            config.isDisplayEnabled(),
            config.getDisplayFormat(),
            config.getDisplayVerticalOffset()
        );
    }

    /**
     * Has to be called before any shared bucket is processed outside Folia. Calling it again does
     * nothing while the timer exists.
     */
    public void start() {
        if (!TaskUtil.isFolia() && sharedUpdateTask == null) {
            sharedUpdateTask = TaskUtil.runGlobalTaskTimer(plugin, this::tickSharedDisplays, 1L, 1L);
        }
    }

    /**
     * Bucket indexes depend on the interval, so when it changes every scheduled display is
     * collected and rehashed. Otherwise a bucket such as 4, after the interval drops from 5 to 3,
     * would never be ticked again. Each tracked mob is then restored so the new format and enabled
     * flag take effect.
     */
    public void reload() {
        int previousInterval = settings.interval();
        settings = readSettings();
        if (!TaskUtil.isFolia() && settings.interval() != previousInterval) {
            List<ScheduledDisplay> displays = new ArrayList<>();
            sharedBuckets.values().forEach(bucket -> displays.addAll(bucket.values()));
            sharedBuckets.clear();
            displays.forEach(this::scheduleSharedDisplay);
        }
        for (MobInstance mob : plugin.getMobTracker().getAll()) {
            LivingEntity entity = mob.getEntity();
            if (entity != null) {
                restoreDisplay(mob, entity);
            }
        }
    }

    private void tickSharedDisplays() {
        // The post-increment advances the tick even when the selected bucket is empty.
        Map<UUID, ScheduledDisplay> bucket = sharedBuckets.get(Math.floorMod(sharedTick++, settings.interval()));
        if (bucket == null) return;
        for (ScheduledDisplay display : bucket.values()) {
            if (!display.entity().isValid()) {
                // Buckets are ConcurrentHashMaps, so removing the current mob during this loop
                // does not break the iteration.
                removeDisplay(display.mob().getEntityUuid());
                continue;
            }
            updateDisplayNow(display.mob(), display.entity());
        }
    }

    private void scheduleSharedDisplay(ScheduledDisplay display) {
        UUID mobUuid = display.mob().getEntityUuid();
        // floorMod keeps the index non-negative: a hash of -7 with interval 4 gives 1, where %
        // would give -3.
        int bucket = Math.floorMod(mobUuid.hashCode(), settings.interval());
        sharedBuckets.computeIfAbsent(bucket, ignored -> new ConcurrentHashMap<>()).put(mobUuid, display);
    }

    public void createDisplay(MobInstance mob) {
        createDisplay(mob, mob.getEntity());
    }

    public void createDisplay(MobInstance mob, LivingEntity entity) {
        if (entity == null) return;
        TaskUtil.runEntityTask(plugin, entity, () -> createDisplayNow(mob, entity));
    }

    public void restoreDisplay(MobInstance mob) {
        restoreDisplay(mob, mob.getEntity());
    }

    public void restoreDisplay(MobInstance mob, LivingEntity entity) {
        if (entity == null) return;
        TaskUtil.runEntityTask(plugin, entity, () -> restoreDisplayNow(mob, entity));
    }

    public void updateDisplay(MobInstance mob) {
        LivingEntity entity = mob.getEntity();
        if (entity == null) return;
        TaskUtil.runEntityTask(plugin, entity, () -> updateDisplayNow(mob, entity));
    }

    /**
     * Runs on the caller's thread without fetching fresh health; it relies on the mob's last known
     * values. Text is re-rendered only when the cached state differs. On Folia it also requires
     * that this thread owns the display entity.
     */
    public void refreshTextAfterDamage(MobInstance mob, LivingEntity entity) {
        UUID mobUuid = mob.getEntityUuid();
        if (!settings.enabled() || nativeFallbacks.contains(mobUuid)) {
            updateNativeName(mob, entity);
            return;
        }

        UUID displayUuid = mobToDisplay.get(mobUuid);
        if (displayUuid == null) return;

        DisplayConfig config = mob.getDefinition().getDisplayConfig();
        String format = resolveDisplayFormat(config);
        DisplayState state = displayStates.get(mobUuid);
        if (state != null && state.matchesText(mob, format)) return;

        if (Bukkit.getEntity(displayUuid) instanceof TextDisplay display
            && (!TaskUtil.isFolia() || Platform.get().owns(display))) {
            updateDisplayText(mob, display, format);
        }
    }

    /**
     * The mob is scheduled before any early branch, so hidden and fallback mobs keep getting
     * periodic checks outside Folia. An existing mapping goes through the update path instead of
     * spawning a second display.
     */
    private void createDisplayNow(MobInstance mob, LivingEntity entity) {
        if (!entity.isValid() || entity.isDead()) return;

        if (!TaskUtil.isFolia()) {
            scheduleSharedDisplay(new ScheduledDisplay(mob, entity));
        }

        if (!settings.enabled()) {
            removeTextDisplay(mob.getEntityUuid());
            updateNativeName(mob, entity);
            startUpdateTask(mob, entity);
            return;
        }

        if (!hasVisibleContent(mob)) {
            hideDisplay(mob, entity);
            return;
        }

        if (mobToDisplay.containsKey(mob.getEntityUuid())) {
            updateDisplayNow(mob, entity);
            startUpdateTask(mob, entity);
            return;
        }

        Location loc = entity.getLocation();
        if (loc.getWorld() == null) return;

        Component text = buildDisplayText(mob);

        // The display is configured inside the spawn callback, before it enters the world. The
        // persistent-data marker is what restoreDisplayNow later uses to recognise the entity as
        // one of its displays.
        TextDisplay display = loc.getWorld().spawn(loc, TextDisplay.class, td -> {
            td.getPersistentDataContainer().set(Keys.display(), PersistentDataType.BOOLEAN, true);
            Platform.get().text(td, text);
            td.setBillboard(Display.Billboard.CENTER);
            td.setBackgroundColor(Color.fromARGB(0, 0, 0, 0));
            td.setSeeThrough(true);
            td.setShadowed(true);
            td.setAlignment(TextDisplay.TextAlignment.CENTER);
            td.setTransformation(identityTransformation());
        });

        // If the display cannot ride the mob, it is discarded and the same text goes on the native
        // custom name. The mob is then flagged so later updates keep using that name.
        if (!entity.addPassenger(display)) {
            display.remove();
            Platform.get().customName(entity, text);
            entity.setCustomNameVisible(true);
            nativeFallbacks.add(mob.getEntityUuid());
            startUpdateTask(mob, entity);
            if (plugin.getConfigManager().isDebugEnabled()) {
                plugin.getLogger().warning("Could not attach display to mob " + mob.getEntityUuid()
                    + "; using its native custom name instead.");
            }
            return;
        }

        // On success any native name is cleared so the text is not shown twice. The cached state
        // is seeded so the first update does not re-render identical text, and the position is
        // forced because the display starts with identity translation.
        clearNativeName(entity);
        mobToDisplay.put(mob.getEntityUuid(), display.getUniqueId());
        DisplayState state = new DisplayState();
        state.captureText(mob, resolveDisplayFormat(mob.getDefinition().getDisplayConfig()));
        displayStates.put(mob.getEntityUuid(), state);
        updateDisplayPosition(mob.getEntityUuid(), entity, display, true);
        startUpdateTask(mob, entity);
    }

    /**
     * Adopts an existing marked passenger rather than spawning a duplicate. The fallback flag is
     * cleared so attachment is tried again. The cached state is dropped so both text and position
     * get recomputed; its null name never equals "", so the text always re-renders. With no marked
     * passenger it falls back to a fresh creation.
     */
    private void restoreDisplayNow(MobInstance mob, LivingEntity entity) {
        if (!entity.isValid() || entity.isDead()) return;
        nativeFallbacks.remove(mob.getEntityUuid());

        for (var passenger : entity.getPassengers()) {
            if (passenger instanceof TextDisplay td
                && td.getPersistentDataContainer().has(Keys.display(), PersistentDataType.BOOLEAN)) {
                if (!TaskUtil.isFolia()) {
                    scheduleSharedDisplay(new ScheduledDisplay(mob, entity));
                }
                mobToDisplay.put(mob.getEntityUuid(), td.getUniqueId());
                displayStates.remove(mob.getEntityUuid());
                updateDisplayPosition(mob.getEntityUuid(), entity, td, true);
                updateDisplayNow(mob, entity);
                startUpdateTask(mob, entity);
                return;
            }
        }

        createDisplayNow(mob, entity);
    }

    /**
     * Cancels any previous timer first, so a mob has at most one. The first run and every later
     * one are spaced by the interval in ticks.
     */
    private void startUpdateTask(MobInstance mob, LivingEntity entity) {
        // Outside Folia the shared bucket scheduler handles periodic updates.
        if (!TaskUtil.isFolia()) return;

        TaskUtil.CancelableTask oldTask = updateTasks.remove(mob.getEntityUuid());
        if (oldTask != null) oldTask.cancel();

        int interval = settings.interval();
        TaskUtil.CancelableTask task = TaskUtil.runEntityTaskTimer(plugin, entity, () -> updateDisplayNow(mob, entity), interval, interval);
        if (task != null) updateTasks.put(mob.getEntityUuid(), task);
    }

    /**
     * Refreshes the mob's health from the entity, using current health as the max when the
     * attribute is missing. The branches then run in a fixed order: disabled, nothing visible,
     * native fallback, no mapping, and finally a live display.
     */
    private void updateDisplayNow(MobInstance mob, LivingEntity entity) {
        if (entity.isDead()) {
            removeDisplay(mob.getEntityUuid());
            return;
        }

        AttributeInstance maxHealth = entity.getAttribute(Attribute.MAX_HEALTH);
        double currentHealth = entity.getHealth();
        mob.updateHealth(currentHealth, maxHealth != null ? maxHealth.getValue() : currentHealth);

        if (!settings.enabled()) {
            removeTextDisplay(mob.getEntityUuid());
            updateNativeName(mob, entity);
            return;
        }

        if (!hasVisibleContent(mob)) {
            hideDisplay(mob, entity);
            return;
        }

        if (nativeFallbacks.contains(mob.getEntityUuid())) {
            updateNativeName(mob, entity);
            return;
        }

        UUID displayUuid = mobToDisplay.get(mob.getEntityUuid());
        if (displayUuid == null) {
            createDisplayNow(mob, entity);
            return;
        }

        Entity displayEntity = Bukkit.getEntity(displayUuid);
        if (displayEntity instanceof TextDisplay display) {
            // The display has been dismounted. It is remounted with a forced reposition, or the
            // mob switches to its native name if remounting fails.
            if (display.getVehicle() != entity) {
                if (!entity.addPassenger(display)) {
                    removeTextDisplay(mob.getEntityUuid());
                    Platform.get().customName(entity, buildDisplayText(mob));
                    entity.setCustomNameVisible(true);
                    nativeFallbacks.add(mob.getEntityUuid());
                    startUpdateTask(mob, entity);
                    return;
                }
                updateDisplayPosition(mob.getEntityUuid(), entity, display, true);
            } else {
                updateDisplayPosition(mob.getEntityUuid(), entity, display, false);
            }
            // The native name is cleared only when one is present, which avoids redundant calls on
            // every tick.
            if (entity.isCustomNameVisible() || Platform.get().customName(entity) != null) {
                clearNativeName(entity);
            }
            updateDisplayText(mob, display, resolveDisplayFormat(mob.getDefinition().getDisplayConfig()));
        } else {
            // The display entity is gone or unloaded, so the stale mapping and cache are dropped
            // before a new display is created.
            mobToDisplay.remove(mob.getEntityUuid());
            displayStates.remove(mob.getEntityUuid());
            createDisplayNow(mob, entity);
        }
    }

    /**
     * On Folia this also cancels the mob's timer. Elsewhere the bucket entry stays, so a later
     * update that finds visible content creates the display again.
     */
    private void hideDisplay(MobInstance mob, LivingEntity entity) {
        UUID mobUuid = mob.getEntityUuid();
        if (TaskUtil.isFolia()) {
            removeDisplay(mobUuid);
        } else {
            nativeFallbacks.remove(mobUuid);
            removeTextDisplay(mobUuid);
        }
        clearNativeName(entity);
    }

    private void clearNativeName(LivingEntity entity) {
        Platform.get().customName(entity, null);
        entity.setCustomNameVisible(false);
    }

    private void updateNativeName(MobInstance mob, LivingEntity entity) {
        if (!hasVisibleContent(mob)) {
            clearNativeName(entity);
            return;
        }
        Platform.get().customName(entity, buildDisplayText(mob));
        entity.setCustomNameVisible(true);
    }

    /**
     * The bucket index is recomputed with the current interval, which matches scheduling because
     * reload rehashes on interval changes. Buckets left empty are dropped.
     */
    public void removeDisplay(UUID mobUuid) {
        if (!TaskUtil.isFolia()) {
            int index = Math.floorMod(mobUuid.hashCode(), settings.interval());
            Map<UUID, ScheduledDisplay> bucket = sharedBuckets.get(index);
            if (bucket != null) {
                bucket.remove(mobUuid);
                if (bucket.isEmpty()) sharedBuckets.remove(index);
            }
        }

        nativeFallbacks.remove(mobUuid);
        TaskUtil.CancelableTask task = updateTasks.remove(mobUuid);
        if (task != null) task.cancel();
        removeTextDisplay(mobUuid);
    }

    /**
     * The mapping and cache are dropped at once, while the entity removal is queued on the
     * display's own scheduler.
     */
    private void removeTextDisplay(UUID mobUuid) {
        UUID displayUuid = mobToDisplay.remove(mobUuid);
        displayStates.remove(mobUuid);
        if (displayUuid == null) return;

        Entity display = Bukkit.getEntity(displayUuid);
        if (display != null) {
            TaskUtil.runEntityTask(plugin, display, display::remove);
        }
    }

    public void cleanup() {
        if (sharedUpdateTask != null) {
            sharedUpdateTask.cancel();
            sharedUpdateTask = null;
        }

        for (TaskUtil.CancelableTask task : updateTasks.values()) {
            task.cancel();
        }
        updateTasks.clear();

        // Iterates over a copy because removeDisplay removes keys from mobToDisplay.
        for (UUID mobUuid : new HashSet<>(mobToDisplay.keySet())) {
            removeDisplay(mobUuid);
        }
        sharedBuckets.clear();
        nativeFallbacks.clear();
    }

    private Component buildDisplayText(MobInstance mob) {
        String format = resolveDisplayFormat(mob.getDefinition().getDisplayConfig());
        return TextUtil.parse(format, mob.getPlaceholders());
    }

    /**
     * Parses and sends text only when level, health, name or format changed since the last render.
     * The cache is then overwritten.
     */
    private void updateDisplayText(MobInstance mob, TextDisplay display, String format) {
        DisplayState state = displayStates.computeIfAbsent(mob.getEntityUuid(), ignored -> new DisplayState());
        if (state.matchesText(mob, format)) return;

        Platform.get().text(display, TextUtil.parse(format, mob.getPlaceholders()));
        state.captureText(mob, format);
    }

    /**
     * A mob type without a DisplayConfig counts as visible and uses the global format.
     */
    private boolean hasVisibleContent(MobInstance mob) {
        DisplayConfig config = mob.getDefinition().getDisplayConfig();
        return config == null || config.isShowName() || config.isShowLevel() || config.isShowHealth();
    }

    private String resolveDisplayFormat(DisplayConfig config) {
        String defaultFormat = settings.format();
        return config == null ? defaultFormat : config.resolveFormat(defaultFormat);
    }

    /**
     * topOffset is the top of the bounding box above the mob's Y, and passengerAnchorOffset is
     * where the display rides relative to that Y. Example: top 2.0, configured offset 0.3 and
     * anchor 1.5 give a translation of 0.8, which puts the text 2.3 above the mob. Unless forced,
     * the method stops when both offsets moved less than 0.01. It also skips the write when the
     * current translation already matches.
     */
    private void updateDisplayPosition(UUID mobUuid, LivingEntity entity, TextDisplay display, boolean force) {
        BoundingBox boundingBox = entity.getBoundingBox();
        double entityY = Platform.get().y(entity);
        double topOffset = boundingBox.getMaxY() - entityY;
        double passengerAnchorOffset = Platform.get().y(display) - entityY;
        DisplayState state = displayStates.computeIfAbsent(mobUuid, ignored -> new DisplayState());

        if (!force && Math.abs(state.topOffset - topOffset) < 0.01
            && Math.abs(state.passengerAnchorOffset - passengerAnchorOffset) < 0.01) return;

        // Shift the display from its passenger anchor to just above the mob's bounding box.
        float translationY = (float) (topOffset + settings.verticalOffset() - passengerAnchorOffset);
        state.topOffset = topOffset;
        state.passengerAnchorOffset = passengerAnchorOffset;
        Transformation current = display.getTransformation();
        Vector3f currentTranslation = current.getTranslation();
        if (Math.abs(currentTranslation.x()) < 0.001F
            && Math.abs(currentTranslation.y() - translationY) < 0.01F
            && Math.abs(currentTranslation.z()) < 0.001F) return;

        display.setTransformation(new Transformation(
            new Vector3f(0.0F, translationY, 0.0F),
            new Quaternionf(),
            new Vector3f(1.0F, 1.0F, 1.0F),
            new Quaternionf()
        ));
    }

    /**
     * Zero translation and unit scale, used at spawn until updateDisplayPosition computes the real
     * offset.
     */
    private static Transformation identityTransformation() {
        return new Transformation(
            new Vector3f(),
            new Quaternionf(),
            new Vector3f(1.0F, 1.0F, 1.0F),
            new Quaternionf()
        );
    }
}
