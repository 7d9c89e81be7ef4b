package org.bralevan.api;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bralevan.AxoMobs;
import org.bralevan.api.provider.ItemProvider;
import org.bralevan.mob.MobDefinition;
import org.bralevan.mob.MobInstance;
import org.bralevan.util.NumberUtil;
import org.bukkit.Location;
import org.bukkit.entity.Entity;

/**
 * Public API entry-point for other plugins.
 *
 * <p><strong>Lifecycle:</strong> AxoMobs must be loaded and enabled before
 * any of these methods are called. The plugin initializes this class in
 * {@code onEnable()} via {@link #init(AxoMobs)}, and shuts it down in
 * {@code onDisable()} via {@link #shutdown()}.</p>
 *
 * <p>Methods that require the plugin throw {@link IllegalStateException}
 * when called before initialization or after shutdown.</p>
 */
public final class AxoMobsAPI {

    /**
     * Volatile so other threads see init and shutdown without locking. The copy-on-write list lets
     * readers iterate while providers are being registered.
     */
    private static volatile AxoMobs plugin;
    private static final List<ItemProvider> itemProviders = new CopyOnWriteArrayList<>();

    private AxoMobsAPI() {}

    /**
     * Called internally by {@link AxoMobs#onEnable()} once managers are ready.
     */
    public static void init(AxoMobs pluginInstance) {
        plugin = pluginInstance;
    }

    /**
     * Called internally by {@link AxoMobs#onDisable()} during shutdown.
     */
    public static void shutdown() {
        itemProviders.clear();
        plugin = null;
    }

    private static AxoMobs requirePlugin() {
        // Read once into a local so the null check and the returned value cannot differ if
        // shutdown runs at the same time.
        AxoMobs current = plugin;
        if (current == null) {
            throw new IllegalStateException(
                    "AxoMobsAPI is not initialized (plugin disabled or not yet loaded)");
        }
        return current;
    }

    /**
     * Gets a custom mob by its ID.
     */
    public static MobDefinition getMob(String id) {
        return requirePlugin().getMobRegistry().getAny(id);
    }

    /**
     * Gets all loaded definitions.
     */
    public static Map<String, MobDefinition> getAllMobs() {
        return requirePlugin().getMobRegistry().getAll();
    }

    /**
     * Spawns a custom mob at the given location with the specified level.
     *
     * @return the created {@link MobInstance}, or {@code null} if the id is unknown.
     */
    public static MobInstance spawnMob(String mobId, Location location, int level) {
        AxoMobs p = requirePlugin();
        MobDefinition def = p.getMobRegistry().getAny(mobId);
        if (def == null) return null;
        return requirePlugin().getMobFactory().spawnMob(def, location, level);
    }

    /**
     * Spawns a custom mob with a level resolved from its config range (or 1 if disabled).
     *
     * @return the created {@link MobInstance}, or {@code null} if the id is unknown.
     */
    public static MobInstance spawnMob(String mobId, Location location) {
        AxoMobs p = requirePlugin();
        MobDefinition def = p.getMobRegistry().getAny(mobId);
        if (def == null) return null;
        // Mobs without an enabled level config always spawn at level 1.
        int level = 1;
        if (def.getLevelConfig() != null && def.getLevelConfig().isEnabled()) {
            level = NumberUtil.randomRange(
                    def.getLevelConfig().getMin(),
                    def.getLevelConfig().getMax());
        }
        return requirePlugin().getMobFactory().spawnMob(def, location, level);
    }

    /**
     * Checks if an entity is a custom AxoMobs mob.
     */
    public static boolean isAxoMob(Entity entity) {
        // These lookups return false, null or 1 instead of throwing when the plugin is not
        // enabled.
        return plugin != null && plugin.getMobTracker().isAxoMob(entity);
    }

    /**
     * Gets the ID of the custom mob that an entity represents, or {@code null}.
     */
    public static String getMobId(Entity entity) {
        return plugin != null ? plugin.getMobTracker().getMobId(entity) : null;
    }

    /**
     * Gets the level of an AxoMobs entity (1 if the plugin is not initialized).
     */
    public static int getMobLevel(Entity entity) {
        return plugin != null ? plugin.getMobTracker().getMobLevel(entity) : 1;
    }

    /**
     * Returns the {@link MobInstance} associated with an entity, if tracked.
     */
    public static MobInstance getMobInstance(Entity entity) {
        if (entity == null || plugin == null) return null;
        return plugin.getMobTracker().get(entity.getUniqueId());
    }

    /**
     * Returns all currently tracked mob instances.
     */
    public static Collection<MobInstance> getActiveMobs() {
        return requirePlugin().getMobTracker().getAll();
    }

    /**
     * Returns the number of currently tracked mobs.
     */
    public static int getActiveMobCount() {
        return requirePlugin().getMobTracker().count();
    }

    /**
     * Registers a custom item provider so AxoMobs can resolve items from
     * external plugins. Replaces any provider with the same name.
     */
    public static synchronized void registerItemProvider(ItemProvider provider) {
        // A null provider throws here. Names compare ignoring case, so registering "Example"
        // replaces "example".
        Objects.requireNonNull(provider);
        // Synchronized, so a remove followed by an add cannot interleave with another register or
        // unregister.
        itemProviders.removeIf(existing -> existing.getName().equalsIgnoreCase(provider.getName()));
        itemProviders.add(provider);
    }

    /**
     * Removes a previously registered item provider by name.
     */
    public static synchronized void unregisterItemProvider(String name) {
        itemProviders.removeIf(provider -> provider.getName().equalsIgnoreCase(name));
    }

    /**
     * Returns an unmodifiable view of all registered item providers.
     */
    public static List<ItemProvider> getItemProviders() {
        // This is a read-only view of the live list, not a copy, so later registrations show up
        // through it.
        return Collections.unmodifiableList(itemProviders);
    }

    /**
     * Returns the first registered provider matching the given name, if any.
     */
    public static Optional<ItemProvider> getItemProvider(String name) {
        // Registration keeps at most one provider per name ignoring case, so the first match is
        // the only one.
        return itemProviders.stream()
                .filter(p -> p.getName().equalsIgnoreCase(name))
                .findFirst();
    }

    /**
     * Returns the underlying {@link AxoMobs} plugin instance, or {@code null}
     * if the plugin is not currently enabled.
     */
    public static AxoMobs getPlugin() {
        return plugin;
    }
}
