/*
 * Turns a mob definition into a living entity and registers its runtime instance. spawnMob checks
 * the request and settles the level. It then spawns the entity with prepare applied inside the
 * spawn callback, builds a MobInstance or BossInstance, tracks it, and attaches a leash, display,
 * boss bar, model and an optional broadcast. A thread-local flag marks the spawn call, so this
 * factory's own spawns can be told apart.
 */
package org.bralevan.mob;

import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bralevan.AxoMobs;
import org.bralevan.boss.BossInstance;
import org.bralevan.integration.ModelEngineHook;
import org.bralevan.level.LevelScaler;
import org.bralevan.platform.Platform;
import org.bralevan.util.Keys;
import org.bralevan.util.NumberUtil;
import org.bralevan.util.TaskUtil;
import org.bralevan.util.TextUtil;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.LivingEntity;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Spawns custom mobs from their definitions. It runs on the caller's thread, so callers schedule
 * it on the region that owns the location.
 */
public class MobFactory {

    /**
     * Per thread, because on Folia several regions may spawn at once. MobSpawnListener reads it to
     * ignore the spawn event of a mob this factory is creating.
     */
    private static final ThreadLocal<Boolean> CREATING = ThreadLocal.withInitial(() -> false);

    private final AxoMobs plugin;

    public MobFactory(AxoMobs plugin) {
        this.plugin = plugin;
    }

    public static boolean isCreatingCustomMob() {
        return CREATING.get();
    }

    /**
     * A level below 1 (the commands pass -1) means none was given: a random level in the
     * definition's range when its level config is enabled, else 1. Returns null when the location
     * has no world, the type is not a living entity, or another plugin cancelled the spawn.
     */
    public MobInstance spawnMob(MobDefinition def, Location location, int level) {
        if (def == null || def.getType() == null || location == null || location.getWorld() == null) {
            return null;
        }
        // A null entity class and a non-living one are both refused with a warning rather than an
        // exception.
        if (def.getType().getEntityClass() == null || !LivingEntity.class.isAssignableFrom(def.getType().getEntityClass())) {
            plugin.getLogger().warning("Cannot spawn " + def.getId() + ": " + def.getType() + " is not a living entity.");
            return null;
        }
        // asSubclass cannot throw here, because the check above already passed.
        Class<? extends LivingEntity> entityClass = def.getType().getEntityClass().asSubclass(LivingEntity.class);

        int mobLevel = level;
        if (mobLevel < 1) {
            // An enabled config with min 3 and max 8 gives NumberUtil.randomRange(3, 8); a
            // disabled or missing config gives 1. An explicit level such as 5 skips this step.
            mobLevel = def.getLevelConfig() != null && def.getLevelConfig().isEnabled()
                    ? NumberUtil.randomRange(def.getLevelConfig().getMin(), def.getLevelConfig().getMax())
                    : 1;
        }
        // Copied into a final local because the spawn lambda can only capture effectively final
        // variables.
        final int finalLevel = mobLevel;

        LivingEntity entity;
        // The flag covers only the spawn call, where the server fires CreatureSpawnEvent.
        CREATING.set(true);
        try {
            // The consumer runs before the entity joins the world, so it is already tagged,
            // scaled and equipped when spawn listeners and clients first see it.
            entity = location.getWorld().spawn(location, entityClass, living -> prepare(def, living, finalLevel));
        } finally {
            // Reset in finally, so an exception from spawn or prepare cannot leave the flag set
            // for later events on this thread.
            CREATING.set(false);
        }

        // A cancelled spawn leaves the returned entity invalid, and this check turns that into
        // null.
        if (entity == null || !entity.isValid() || entity.isDead()) {
            return null;
        }

        // The definition's boss flag chooses BossInstance, matching the boss key that prepare
        // wrote.
        MobInstance instance = def.isBoss()
                ? new BossInstance(def, entity.getUniqueId(), finalLevel)
                : new MobInstance(def, entity.getUniqueId(), finalLevel);
        instance.setSpawnOrigin(entity.getLocation());
        AttributeInstance maxHealth = entity.getAttribute(Attribute.MAX_HEALTH);
        // Health is read after prepare set it to the scaled maximum, so the instance starts at 100
        // percent. A type without a max-health attribute uses its current health as the max.
        instance.updateHealth(entity.getHealth(), maxHealth != null ? maxHealth.getValue() : entity.getHealth());

        // Tracked first, so the leash, display and bar below can look the mob up.
        plugin.getMobTracker().track(instance);
        // When there is no leash task, no leash is started.
        if (plugin.getLeashTask() != null) plugin.getLeashTask().startFor(instance);
        plugin.getDisplayManager().createDisplay(instance, entity);
        // A bar needs both the global switch and the mob's own enabled bar config.
        if (plugin.getConfigManager().isBossbarEnabled() && def.getBossBarConfig() != null && def.getBossBarConfig().isEnabled()) {
            plugin.getBossBarManager().createBar(instance);
        }
        ModelEngineHook.applyModel(entity, def.getModelId());

        if (def.getSpawnBroadcast() != null && !def.getSpawnBroadcast().isBlank()) {
            // Parsed now with the spawn-time placeholders, then sent from the global scheduler.
            Component msg = TextUtil.parse(def.getSpawnBroadcast(), instance.getPlaceholders());
            TaskUtil.runGlobalTask(plugin, () -> Platform.get().send(Bukkit.getServer(), msg));
        }
        return instance;
    }

    /**
     * Writes the persistent data that MobTracker, ChunkListener and VanillaMobManager read, then
     * sets the level-scaled base attributes with full health, the equipment and persistence.
     */
    private void prepare(MobDefinition def, LivingEntity entity, int level) {
        PersistentDataContainer pdc = entity.getPersistentDataContainer();
        pdc.set(Keys.mob(), PersistentDataType.BOOLEAN, true);
        pdc.set(Keys.mobId(), PersistentDataType.STRING, def.getId());
        pdc.set(Keys.level(), PersistentDataType.INTEGER, level);
        // Only bosses get this extra key, so its absence marks a regular mob.
        if (def.isBoss()) {
            pdc.set(Keys.boss(), PersistentDataType.BOOLEAN, true);
        }

        // The scaled values replace base values, so modifiers already on the entity still apply on
        // top of them.
        for (Map.Entry<Attribute, Double> attr : LevelScaler.scaleAttributes(def, level).entrySet()) {
            // Attributes the entity type lacks are skipped.
            AttributeInstance instance = entity.getAttribute(attr.getKey());
            if (instance != null) instance.setBaseValue(attr.getValue());
        }
        AttributeInstance maxHealth = entity.getAttribute(Attribute.MAX_HEALTH);
        // Set after scaling so a raised max health is filled; otherwise the mob would keep its
        // type's default health below the new maximum.
        if (maxHealth != null) entity.setHealth(maxHealth.getValue());

        plugin.getEquipmentApplier().apply(entity, def.getEquipmentConfig());

        // Non-persistent mobs despawn like vanilla mobs once no player is near; persistent ones
        // stay until killed or removed.
        boolean persistent = plugin.getConfigManager().isCustomMobPersistenceEnabled();
        // When persistence is off, setPersistent is never called, so the entity keeps whatever
        // persistent flag it spawned with.
        entity.setRemoveWhenFarAway(!persistent);
        if (persistent) entity.setPersistent(true);
    }
}
