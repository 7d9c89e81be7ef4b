/*
 * Decides what becomes of a creature that is spawning. A natural spawn may be cancelled and
 * replaced by a custom mob from the registry. Otherwise vanilla leveling is applied if it is
 * enabled. Players and armor stands are left alone, as are spawns made while the factory builds a
 * custom mob, KOTH wave mobs, and entities already carrying the mob key.
 */
package org.bralevan.listener;

import org.bralevan.AxoMobs;
import org.bralevan.mob.MobDefinition;
import org.bralevan.mob.MobFactory;
import org.bralevan.mob.MobRegistry;
import org.bralevan.mob.VanillaMobManager;
import org.bralevan.util.Keys;
import org.bralevan.util.NumberUtil;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.persistence.PersistentDataType;

public class MobSpawnListener implements Listener {

    private final AxoMobs plugin;

    public MobSpawnListener(AxoMobs plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onCreatureSpawn(CreatureSpawnEvent event) {
        LivingEntity entity = event.getEntity();

        if (entity instanceof Player || entity instanceof ArmorStand) {
            return;
        }

        // The factory's own spawns also raise this event, so without this check a custom mob could
        // be replaced again.
        if (MobFactory.isCreatingCustomMob()) {
            return;
        }

        if (VanillaMobManager.isKothWave(entity)) {
            return;
        }

        if (entity.getPersistentDataContainer().has(Keys.mob(), PersistentDataType.BOOLEAN)) {
            return;
        }

        MobRegistry registry = plugin.getMobRegistry();
        if (registry != null && isNaturalReplacementReason(event.getSpawnReason())) {
            for (MobDefinition customDef : registry.getSpawnCandidates(entity.getType())) {
                // Candidates are tried in order, and the first to pass wins. With chance 5, the
                // test succeeds when Math.random()*100 is at most 5, so about 5% of the time,
                // while a chance of 0 never passes.
                if (customDef.getSpawnChance() > 0 && Math.random() * 100 <= customDef.getSpawnChance()) {
                    // The vanilla spawn is cancelled, and the custom mob is spawned at the same
                    // location.
                    event.setCancelled(true);
                    // Uses a random level from the definition's min to max when its level config
                    // is enabled, and otherwise the location-based vanilla level.
                    int lvl = customDef.getLevelConfig() != null && customDef.getLevelConfig().isEnabled()
                            ? NumberUtil.randomRange(customDef.getLevelConfig().getMin(), customDef.getLevelConfig().getMax())
                            : plugin.getConfigManager().getVanillaMobLevel(entity.getLocation());
                    plugin.getMobFactory().spawnMob(customDef, entity.getLocation(), lvl);
                    return;
                }
            }
        }

        // Reached when no candidate replaced the spawn, or when the spawn reason was not natural.
        if (!plugin.getConfigManager().isVanillaLevelingEnabled()) {
            return;
        }

        plugin.getVanillaMobManager().initialize(entity);
    }

    /**
     * Only NATURAL spawns count, so spawners, eggs, breeding and commands never get replaced.
     */
    private static boolean isNaturalReplacementReason(CreatureSpawnEvent.SpawnReason reason) {
        return reason == CreatureSpawnEvent.SpawnReason.NATURAL;
    }
}
