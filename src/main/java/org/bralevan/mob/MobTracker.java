/*
 * Keeps an in-memory registry of live custom mobs keyed by entity UUID, alongside helpers that
 * read the mob tag, id and level stored in an entity's persistent data. Spawning code registers
 * instances with track. removeTrackedMob and cleanup first tear down each mob's per-entity state
 * in the display, boss bar, ability, spawn and leash subsystems, then drop the map entry.
 * Definition reloads flow through updateActiveMobs and refreshDefinitions, which push a new
 * MobDefinition into existing instances. The map is concurrent, so reads and iteration can overlap
 * writes without ConcurrentModificationException.
 */
package org.bralevan.mob;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.bralevan.AxoMobs;
import org.bralevan.util.Keys;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.persistence.PersistentDataType;

public class MobTracker {

    /**
     * Keyed by the entity's UUID; a second track call for the same UUID replaces the earlier
     * instance.
     */
    private final Map<UUID, MobInstance> activeMobs = new ConcurrentHashMap<>();

    public void track(MobInstance instance) {
        activeMobs.put(instance.getEntityUuid(), instance);
    }

    public void untrack(UUID entityUuid) {
        activeMobs.remove(entityUuid);
    }

    /**
     * Stops tracking a mob and clears its per-entity data: display, boss bar,
     * ability cooldowns, spawn-manager records and leash task.
     */
    public void removeTrackedMob(AxoMobs plugin, UUID uuid) {
        plugin.getDisplayManager().removeDisplay(uuid);
        plugin.getBossBarManager().removeBar(uuid);
        plugin.getAbilityExecutor().clearCooldowns(uuid);
        plugin.getGeneratorManager().onGeneratedMobRemoved(uuid);
        plugin.getRandomSpawnManager().onMobRemoved(uuid);
        if (plugin.getLeashTask() != null) {
            plugin.getLeashTask().stopFor(uuid);
        }
        untrack(uuid);
    }

    public MobInstance get(UUID entityUuid) {
        return activeMobs.get(entityUuid);
    }

    /**
     * Membership check against the in-memory map only, unlike the Entity overload below.
     */
    public boolean isAxoMob(UUID entityUuid) {
        return activeMobs.containsKey(entityUuid);
    }

    /**
     * Reads the persistent tag rather than the map, so any tagged entity counts, whether tracked
     * or not.
     */
    public boolean isAxoMob(Entity entity) {
        if (entity == null) return false;
        return entity.getPersistentDataContainer().has(Keys.mob(), PersistentDataType.BOOLEAN);
    }

    public String getMobId(Entity entity) {
        if (entity == null) return null;
        return entity.getPersistentDataContainer().get(Keys.mobId(), PersistentDataType.STRING);
    }

    /**
     * Falls back to level 1 both for a null entity and when no level is stored.
     */
    public int getMobLevel(Entity entity) {
        if (entity == null) return 1;
        Integer level = entity.getPersistentDataContainer().get(Keys.level(), PersistentDataType.INTEGER);
        return level != null ? level : 1;
    }

    /**
     * Live view of the map values, not a copy; it reflects later track and untrack calls.
     */
    public Collection<MobInstance> getAll() {
        return activeMobs.values();
    }

    /**
     * Builds a new list. The id match ignores case, so "Zombie_King" and "zombie_king" both match,
     * and instances with no definition are skipped.
     */
    public Collection<MobInstance> getByDefinitionId(String defId) {
        return activeMobs.values().stream()
                .filter(m -> m.getDefinition() != null && m.getDefinition().getId().equalsIgnoreCase(defId))
                .collect(Collectors.toList());
    }

    /**
     * Does nothing for an id the registry does not know; instances whose entity cannot be resolved
     * keep their old definition and display.
     */
    public void updateActiveMobs(AxoMobs plugin, String mobId) {
        MobDefinition def = plugin.getMobRegistry().getAny(mobId);
        if (def == null) return;

        for (MobInstance instance : getByDefinitionId(mobId)) {
            LivingEntity entity = instance.getEntity();
            if (entity != null) {
                instance.refreshDefinition(def);
                plugin.getDisplayManager().updateDisplay(instance);
            }
        }
    }

    public void refreshDefinitions(MobRegistry registry) {
        for (MobInstance instance : activeMobs.values()) {
            // Vanilla definitions are skipped and keep their current definition; all others are
            // re-fetched from the registry by id.
            if (instance.getDefinition().isVanilla()) continue;
            instance.refreshDefinition(registry.getAny(instance.getDefinition().getId()));
        }
    }

    /** Stop tracking mobs whose entity is missing, invalid or dead. */
    public void cleanup() {
        AxoMobs plugin = AxoMobs.getInstance();
        // Stale UUIDs are collected first and removed in a second pass, so the entry-set loop only
        // reads the map.
        List<UUID> stale = new ArrayList<>();
        for (Map.Entry<UUID, MobInstance> entry : activeMobs.entrySet()) {
            LivingEntity entity = entry.getValue().getEntity();
            if (entity == null || !entity.isValid() || entity.isDead()) {
                stale.add(entry.getKey());
            }
        }
        for (UUID uuid : stale) {
            // Without a plugin instance the subsystems cannot be reached, so only the map entry is
            // dropped.
            if (plugin != null) removeTrackedMob(plugin, uuid);
            else untrack(uuid);
        }
    }

    public void clear() {
        activeMobs.clear();
    }

    public int count() {
        return activeMobs.size();
    }
}
