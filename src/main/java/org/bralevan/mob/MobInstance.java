/*
 * Per-mob runtime record that the tracker holds. Its identity is fixed: entity UUID, level and
 * spawn time. Other values are updated during the mob's life: last known health, a display name
 * override, spawn origin, combat start, boss phase and generator id. Health is pushed in through
 * updateHealth rather than read from the entity, and it feeds getHealthPercent and
 * getPlaceholders. getEntity resolves the UUID through the server on every call.
 */
package org.bralevan.mob;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;

/**
 * Runtime state of one tracked mob, keyed by its entity UUID. The entity itself is looked up on
 * demand, so an instance never holds a stale entity reference. Fields written from entity tasks
 * are volatile because on Folia other threads read them.
 */
public class MobInstance {

    private final UUID entityUuid;
    private final int level;
    private final long spawnTime;
    private volatile MobDefinition definition;
    /**
     * Pushed in by updateHealth; 0 until the first update.
     */
    private volatile double lastKnownHealth;
    /**
     * 0 until the first update, which getHealthPercent treats as unknown.
     */
    private volatile double maxHealth;
    private volatile String displayName;
    private volatile Location spawnOrigin;
    private volatile long combatStartTime;
    /**
     * Phases start at 1, so a fresh instance is already in its first phase.
     */
    private volatile int currentPhase = 1;
    private volatile String generatorId;

    public MobInstance(MobDefinition definition, UUID entityUuid, int level) {
        this.definition = definition;
        this.entityUuid = entityUuid;
        this.level = level;
        // Milliseconds, as LeashTask compares it with System.currentTimeMillis for max-lifetime.
        this.spawnTime = System.currentTimeMillis();
    }

    public UUID getEntityUuid() {
        return entityUuid;
    }

    public MobDefinition getDefinition() {
        return definition;
    }

    /**
     * Points the instance at a reloaded definition. A null definition, for example an id that no
     * longer exists after a reload, keeps the old one so the mob still works.
     */
    public void refreshDefinition(MobDefinition definition) {
        if (definition != null) {
            this.definition = definition;
        }
    }

    /**
     * Returns null when no loaded entity has this UUID or when it is not a living entity.
     */
    public LivingEntity getEntity() {
        // Each call asks the server again; a caller that needs the entity several times can keep
        // the result in a local.
        Entity entity = Bukkit.getEntity(entityUuid);
        return entity instanceof LivingEntity living ? living : null;
    }

    public int getLevel() {
        return level;
    }

    public boolean isBoss() {
        // Reads the current definition, so a reload that changes the boss flag changes this
        // answer, even though the instance class chosen at spawn stays the same.
        return definition != null && definition.isBoss();
    }

    public void updateHealth(double current, double max) {
        this.lastKnownHealth = current;
        this.maxHealth = max;
    }

    public double getLastKnownHealth() {
        return lastKnownHealth;
    }

    public double getMaxHealth() {
        return maxHealth;
    }

    /**
     * Clamped to 0..100. Before any health is known (max of 0) it reports 100, so nothing that
     * waits for low health fires on a fresh instance.
     */
    public double getHealthPercent() {
        double max = maxHealth;
        // A NaN or infinite max is treated like an unknown max.
        if (max <= 0.0 || !Double.isFinite(max)) return 100.0;
        // For example, 30 of 120 health gives 25.0. An overhealed 130 of 120 caps at 100, and a
        // negative value floors at 0.
        return Math.max(0.0, Math.min(100.0, lastKnownHealth / max * 100.0));
    }

    /**
     * The name set by a boss phase or restored from the entity wins; otherwise the definition's
     * name is used.
     */
    public String getDisplayName() {
        // Read once into a local, so a concurrent setDisplayName cannot change the value between
        // the null check and the return.
        String name = displayName;
        if (name != null) return name;
        return definition != null ? definition.getName() : null;
    }

    /**
     * Null clears the override, so the definition's name shows again.
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Values for name tags, boss bar titles and broadcasts. Health is truncated to whole points,
     * the same way DisplayManager compares it before re-rendering.
     */
    public Map<String, String> getPlaceholders() {
        Map<String, String> placeholders = new HashMap<>();
        // Read once into a local, so id and type come from the same definition even if a reload
        // swaps it in the meantime.
        MobDefinition def = definition;
        String name = getDisplayName();
        placeholders.put("%name%", name != null ? name : "");
        placeholders.put("%id%", def != null ? def.getId() : "");
        placeholders.put("%type%", def != null && def.getType() != null ? def.getType().name() : "");
        placeholders.put("%level%", String.valueOf(level));
        // For example, 37.8 health shows "37", and the percent is cut to an int the same way, so
        // 99.9 shows "99".
        placeholders.put("%health%", String.valueOf((long) lastKnownHealth));
        placeholders.put("%max_health%", String.valueOf((long) maxHealth));
        placeholders.put("%health_percent%", String.valueOf((int) getHealthPercent()));
        return placeholders;
    }

    public Location getSpawnOrigin() {
        return spawnOrigin;
    }

    /**
     * Stores a copy, so later changes to the caller's location do not move the leash origin.
     */
    public void setSpawnOrigin(Location spawnOrigin) {
        // Null is allowed and clears the origin.
        this.spawnOrigin = spawnOrigin != null ? spawnOrigin.clone() : null;
    }

    public long getSpawnTime() {
        return spawnTime;
    }

    /**
     * Starts the combat clock on the first hit only; later hits keep the first start time, so
     * max-combat-time counts from the start of the fight.
     */
    public void beginCombat() {
        if (combatStartTime == 0L) {
            combatStartTime = System.currentTimeMillis();
        }
    }

    /**
     * 0 until the mob first enters combat.
     */
    public long getCombatStartTime() {
        return combatStartTime;
    }

    public int getCurrentPhase() {
        return currentPhase;
    }

    public void setCurrentPhase(int currentPhase) {
        this.currentPhase = currentPhase;
    }

    public String getGeneratorId() {
        return generatorId;
    }

    public void setGeneratorId(String generatorId) {
        this.generatorId = generatorId;
    }
}
