/*
 * Rebuilds runtime tracking for plugin-tagged entities when they are loaded, and drops tracking
 * when they unload. Load events, the per-entity hook and a startup sweep of already loaded chunks
 * all feed restoreEntities. That method reads each entity's persistent data tags and removes
 * orphaned hologram and display entities. It passes untagged living entities to the vanilla mob
 * manager and turns tagged ones into MobInstance or BossInstance objects. Those instances are then
 * registered with the tracker and the generator, leash, display and boss bar managers. Unload
 * events go through onEntityRemoved, which stops tracking the mob.
 */
package org.bralevan.listener;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.bralevan.AxoMobs;
import org.bralevan.boss.BossInstance;
import org.bralevan.generator.GeneratorTask;
import org.bralevan.mob.MobDefinition;
import org.bralevan.mob.MobInstance;
import org.bralevan.mob.VanillaMobManager;
import org.bralevan.util.Keys;
import org.bralevan.util.TaskUtil;
import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.world.EntitiesLoadEvent;
import org.bukkit.event.world.EntitiesUnloadEvent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class ChunkListener implements Listener {

    private final AxoMobs plugin;

    public ChunkListener(AxoMobs plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onEntitiesLoad(EntitiesLoadEvent event) {
        restoreEntities(event.getEntities());
    }

    public void onEntityAdded(Entity entity) {
        // Only living entities that carry the mob tag and are not yet tracked get scheduled, so
        // untagged entities skip vanilla initialization on this path. The restore runs later on
        // the entity's own task and rechecks validity, because the entity may have died or been
        // removed in between.
        if (!(entity instanceof LivingEntity living)) return;

        if (!living.getPersistentDataContainer().has(Keys.mob(), PersistentDataType.BOOLEAN) || plugin.getMobTracker().isAxoMob(living.getUniqueId())) {
            return;
        }

        TaskUtil.runEntityTask(plugin, living, () -> {
            if (!living.isValid() || living.isDead()) return;
            restoreEntities(List.of(living));
        });
    }

    public void onEntityRemoved(Entity entity) {
        UUID uuid = entity.getUniqueId();
        // Untracked entities return after one lookup.
        if (!plugin.getMobTracker().isAxoMob(uuid)) return;

        plugin.getMobTracker().removeTrackedMob(plugin, uuid);
    }

    @EventHandler
    public void onEntitiesUnload(EntitiesUnloadEvent event) {
        for (Entity entity : event.getEntities()) {
            onEntityRemoved(entity);
        }
    }

    /**
     * Each chunk's task is scheduled at its minimum corner, where block coordinates are the chunk
     * coordinates shifted left by 4 (chunk 3,-2 gives x 48, z -32), at the world's minimum height.
     * The task does nothing if the chunk has unloaded before it runs.
     */
    public void restoreAlreadyLoadedChunks() {
        for (World world : Bukkit.getWorlds()) {
            for (Chunk chunk : world.getLoadedChunks()) {
                int chunkX = chunk.getX();
                int chunkZ = chunk.getZ();
                Location location = new Location(world, chunkX << 4, world.getMinHeight(), chunkZ << 4);
                TaskUtil.runLocationTask(plugin, location, () -> {
                    if (!world.isChunkLoaded(chunkX, chunkZ)) return;
                    restoreEntities(Arrays.asList(world.getChunkAt(chunkX, chunkZ).getEntities()));
                });
            }
        }
    }

    private void restoreEntities(List<Entity> entities) {
        for (Entity entity : entities) {
            PersistentDataContainer pdc = entity.getPersistentDataContainer();

            // A hologram-tagged entity that the hologram manager does not know is a leftover and
            // is deleted.
            if (pdc.has(Keys.hologram(), PersistentDataType.BOOLEAN) && !plugin.getHologramManager().isRegisteredHologramEntity(entity.getUniqueId())) {
                entity.remove();
                continue;
            }

            // A display-tagged entity survives only while it rides a living entity with the mob
            // tag. Either way, it never reaches the mob restore below.
            if (pdc.has(Keys.display(), PersistentDataType.BOOLEAN)) {
                Entity vehicle = entity.getVehicle();
                if (!(vehicle instanceof LivingEntity) || !vehicle.getPersistentDataContainer().has(Keys.mob(), PersistentDataType.BOOLEAN)) {
                    entity.remove();
                }
                continue;
            }

            if (!(entity instanceof LivingEntity living)) continue;
            // Already tracked mobs are skipped so a repeated load does not create a second
            // instance. Entities for which isKothWave is true are left alone.
            if (plugin.getMobTracker().isAxoMob(entity.getUniqueId()) || VanillaMobManager.isKothWave(living)) continue;

            // Living entities without the mob tag are handed to the vanilla mob manager instead of
            // being restored.
            if (!pdc.has(Keys.mob(), PersistentDataType.BOOLEAN)) {
                plugin.getVanillaMobManager().initialize(living);
                continue;
            }

            String mobId = pdc.get(Keys.mobId(), PersistentDataType.STRING);
            Integer level = pdc.get(Keys.level(), PersistentDataType.INTEGER);

            MobDefinition def = mobId == null ? null : plugin.getMobRegistry().getAny(mobId);
            // If the vanilla flag is set, or the id is unknown to the registry but
            // isLegacyVanillaId accepts it, a definition is built from the entity. The tags are
            // then rewritten, so later loads go straight through the vanilla-flag check.
            if (Boolean.TRUE.equals(pdc.get(Keys.vanilla(), PersistentDataType.BOOLEAN)) || (def == null && VanillaMobManager.isLegacyVanillaId(mobId))) {
                def = plugin.getVanillaMobManager().createDefinition(living);
                pdc.set(Keys.vanilla(), PersistentDataType.BOOLEAN, true);
                pdc.set(Keys.mobId(), PersistentDataType.STRING, def.getId());
            }
            // A tagged mob whose id no longer resolves stays in the world untracked.
            if (def == null) continue;

            // A missing level tag means level 1.
            int mobLevel = level != null ? level : 1;
            MobInstance instance = def.isBoss() ? new BossInstance(def, entity.getUniqueId(), mobLevel) : new MobInstance(def, entity.getUniqueId(), mobLevel);

            instance.setSpawnOrigin(entity.getLocation());
            Integer phase = pdc.get(Keys.phase(), PersistentDataType.INTEGER);
            if (phase != null) instance.setCurrentPhase(phase);

            instance.setDisplayName(pdc.get(Keys.displayName(), PersistentDataType.STRING));

            String generatorId = pdc.get(Keys.generator(), PersistentDataType.STRING);
            if (generatorId != null) {
                instance.setGeneratorId(generatorId);
                GeneratorTask generatorTask = plugin.getGeneratorManager().getGenerators().get(generatorId);
                if (generatorTask != null) plugin.getGeneratorManager().trackGeneratedMob(instance, generatorTask);
            }
            // If the entity has no max health attribute, its current health is used as the maximum
            // too.
            AttributeInstance attr = living.getAttribute(Attribute.MAX_HEALTH);
            instance.updateHealth(living.getHealth(),
                    attr != null ? attr.getValue() : living.getHealth());

            // The instance is tracked before leash, display and boss bar setup receive it. A boss
            // bar is created only when the global setting and the definition's own bar config are
            // both enabled.
            plugin.getMobTracker().track(instance);
            if (plugin.getLeashTask() != null) plugin.getLeashTask().startFor(instance);
            plugin.getDisplayManager().restoreDisplay(instance, living);
            if (plugin.getConfigManager().isBossbarEnabled() && def.getBossBarConfig() != null && def.getBossBarConfig().isEnabled())
                plugin.getBossBarManager().createBar(instance);
        }
    }
}
