/*
 * Keeps a tracked mob's stored health, boss phase, display text and boss bar in line with its real
 * health after damage. A hit caused by an entity is first announced as an AxoMobDamageEvent. If
 * another listener cancels that event, the original damage is cancelled too. Other damage is only
 * observed, at MONITOR. Both paths end in refreshAfterDamage, which reads health on a later entity
 * task, once the damage has been applied.
 */
package org.bralevan.listener;

import org.bralevan.AxoMobs;
import org.bralevan.api.event.AxoMobDamageEvent;
import org.bralevan.mob.MobInstance;
import org.bralevan.util.TaskUtil;
import org.bukkit.Bukkit;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;

public class MobDamageListener implements Listener {

    private final AxoMobs plugin;

    public MobDamageListener(AxoMobs plugin) {
        this.plugin = plugin;
    }

    /**
     * NORMAL priority lets a cancel from the custom event take effect before later handlers. The
     * damage reported is the final damage as computed at this point.
     */
    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof LivingEntity damaged)) {
            return;
        }

        MobInstance mob = plugin.getMobTracker().get(damaged.getUniqueId());
        if (mob == null) {
            return;
        }

        AxoMobDamageEvent customEvent = new AxoMobDamageEvent(mob, event.getDamager(), event.getFinalDamage());
        Bukkit.getPluginManager().callEvent(customEvent);
        // Cancelling the custom event also cancels the vanilla damage, and in that case no refresh
        // runs.
        if (customEvent.isCancelled()) {
            event.setCancelled(true);
            return;
        }

        refreshAfterDamage(mob, damaged);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEnvironmentalDamage(EntityDamageEvent event) {
        // Entity-caused damage is already refreshed by onEntityDamage, so skipping it here avoids
        // a second refresh for the same hit.
        if (event instanceof EntityDamageByEntityEvent) {
            return;
        }
        if (!(event.getEntity() instanceof LivingEntity damaged)) {
            return;
        }

        MobInstance mob = plugin.getMobTracker().get(damaged.getUniqueId());
        if (mob == null) {
            return;
        }

        refreshAfterDamage(mob, damaged);
    }

    private void refreshAfterDamage(MobInstance mob, LivingEntity damaged) {
        // The refresh is deferred so that getHealth returns the value after the damage, instead of
        // predicting it.
        TaskUtil.runEntityTask(plugin, damaged, () -> {
            // Skips the refresh if the mob died or was removed in the meantime.
            if (!damaged.isValid() || damaged.isDead()) {
                return;
            }

            AttributeInstance attr = damaged.getAttribute(Attribute.MAX_HEALTH);
            double health = damaged.getHealth();
            // Max health falls back to current health when the attribute is missing.
            mob.updateHealth(health, attr != null ? attr.getValue() : health);

            // This comes after updateHealth so the phase check sees the health just stored.
            if (mob.isBoss()) {
                plugin.getBossPhaseManager().checkPhaseTransition(mob);
            }

            plugin.getDisplayManager().refreshTextAfterDamage(mob, damaged);

            // Only definitions with a boss bar config get a bar update.
            if (mob.getDefinition().getBossBarConfig() != null) {
                plugin.getBossBarManager().updateBar(mob);
            }
        });
    }
}
