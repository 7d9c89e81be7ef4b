/*
 * Fires tracked mobs' abilities when damage happens, when a player dies, and when a player
 * right-clicks a mob. On any damage that is not cancelled, a tracked attacker and a tracked victim
 * both enter combat. The victim's health is then recorded as it will be after the hit. Unless that
 * hit is lethal, DAMAGED abilities and possibly LOW_HEALTH abilities are scheduled for the victim.
 * A tracked mob that kills a player gets KILL_PLAYER, and a main-hand right-click on a tracked mob
 * gets INTERACT. Every ability call goes through TaskUtil.runEntityTask on the acting entity.
 */
package org.bralevan.listener;

import org.bralevan.AxoMobs;
import org.bralevan.mob.MobInstance;
import org.bralevan.mob.TriggerType;
import org.bralevan.util.TaskUtil;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.EquipmentSlot;

public class MobAbilityListener implements Listener {

    private final AxoMobs plugin;

    public MobAbilityListener(AxoMobs plugin) {
        this.plugin = plugin;
    }

    /**
     * MONITOR with ignoreCancelled runs after other handlers have settled the event, so
     * getFinalDamage is the amount that will actually apply.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof LivingEntity victim)) {
            return;
        }

        // The causing entity is checked before the victim lookup, so a tracked attacker enters
        // combat even when its victim is not tracked.
        Entity cause = event.getDamageSource().getCausingEntity();
        if (cause != null) {
            MobInstance attackingMob = plugin.getMobTracker().get(cause.getUniqueId());
            if (attackingMob != null) {
                attackingMob.beginCombat();
            }
        }

        MobInstance mob = plugin.getMobTracker().get(victim.getUniqueId());
        if (mob == null) {
            return;
        }
        mob.beginCombat();

        LivingEntity attacker = null;
        // Prefers the direct damager when it is living, and otherwise falls back to the causing
        // entity, as when the direct damager is a projectile.
        if (event instanceof EntityDamageByEntityEvent edbe && edbe.getDamager() instanceof LivingEntity damager) {
            attacker = damager;
        } else if (cause instanceof LivingEntity causing) {
            attacker = causing;
        }

        AttributeInstance maxHealth = victim.getAttribute(Attribute.MAX_HEALTH);
        // This is an effectively final copy, because attacker is reassigned above and could not be
        // captured by the lambda.
        LivingEntity attackerRef = attacker;
        // Health is predicted, because the damage is not yet applied when the event fires: 20
        // health and 25 final damage gives 0 after the clamp. Max health falls back to current
        // health if the attribute is absent.
        double remainingHealth = Math.max(0.0, victim.getHealth() - event.getFinalDamage());
        mob.updateHealth(remainingHealth, maxHealth == null ? victim.getHealth() : maxHealth.getValue());
        // A lethal hit fires no damage triggers, and the DEATH trigger comes from MobDeathListener
        // instead.
        if (remainingHealth <= 0.0) {
            return;
        }

        TaskUtil.runEntityTask(plugin, victim, () -> {
            // The mob may have died or been removed between scheduling and running.
            if (!victim.isValid() || victim.isDead()) {
                return;
            }
            plugin.getAbilityExecutor().triggerAbilities(mob, attackerRef, TriggerType.DAMAGED);
            // Checked after DAMAGED fires, so LOW_HEALTH fires again on every further hit while
            // the percent stays at or below 30.
            if (mob.getHealthPercent() <= 30) {
                plugin.getAbilityExecutor().triggerAbilities(mob, attackerRef, TriggerType.LOW_HEALTH);
            }
        });
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        // The killer may be any entity, and abilities fire only if it is a tracked mob.
        Entity killer = event.getDamageSource().getCausingEntity();

        if (killer == null) {
            return;
        }

        MobInstance mob = plugin.getMobTracker().get(killer.getUniqueId());
        if (mob != null) {
            TaskUtil.runEntityTask(plugin, killer, () -> plugin.getAbilityExecutor()
                    .triggerAbilities(mob, player, TriggerType.KILL_PLAYER));
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPlayerInteractEntity(PlayerInteractEntityEvent event) {
        // The interact event also fires for the off hand, so this filter stops one click from
        // triggering INTERACT twice.
        if (event.getHand() != EquipmentSlot.HAND) {
            return;
        }
        if (event.getRightClicked() instanceof LivingEntity entity) {
            MobInstance mob = plugin.getMobTracker().get(entity.getUniqueId());
            if (mob == null) {
                return;
            }
            // Runs on the clicked mob's entity task, with the clicking player as the ability
            // target.
            TaskUtil.runEntityTask(plugin, entity, () -> plugin.getAbilityExecutor()
                    .triggerAbilities(mob, event.getPlayer(), TriggerType.INTERACT));
        }
    }
}
