/*
 * Handles the death of a tracked mob. It fires the mob's DEATH abilities, announces an
 * AxoMobDeathEvent, applies the definition's drop rules, optionally broadcasts a death message,
 * and finally stops tracking the mob. Untracked entities pass through unchanged.
 */
package org.bralevan.listener;

import net.kyori.adventure.text.Component;

import org.bralevan.AxoMobs;
import org.bralevan.api.event.AxoMobDeathEvent;
import org.bralevan.mob.MobInstance;
import org.bralevan.mob.TriggerType;
import org.bralevan.platform.Platform;
import org.bralevan.util.TaskUtil;
import org.bralevan.util.TextUtil;
import org.bukkit.Bukkit;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;

public class MobDeathListener implements Listener {

    private final AxoMobs plugin;

    public MobDeathListener(AxoMobs plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onEntityDeath(EntityDeathEvent event) {
        LivingEntity entity = event.getEntity();
        MobInstance mob = plugin.getMobTracker().get(entity.getUniqueId());
        if (mob == null) {
            return;
        }

        // Hides the name tag so it does not show over the dying body.
        entity.setCustomNameVisible(false);

        // This is null unless a player got the kill, and in that case the abilities and the event
        // receive null.
        Player killer = entity.getKiller();
        plugin.getAbilityExecutor().triggerAbilities(mob, killer, TriggerType.DEATH);

        AxoMobDeathEvent customEvent = new AxoMobDeathEvent(mob, killer);
        Bukkit.getPluginManager().callEvent(customEvent);

        // Clears vanilla drops and experience before processDrops runs on the same event, so that
        // only the custom drops remain.
        if (!mob.getDefinition().isVanillaDrops()) {
            event.getDrops().clear();
            event.setDroppedExp(0);
        }
        plugin.getDropProcessor().processDrops(mob, event, killer);

        if (mob.getDefinition().getDeathBroadcast() != null) {
            Component msg = TextUtil.parse(
                    mob.getDefinition().getDeathBroadcast(), mob.getPlaceholders());
            // The message is parsed now, with the mob's current placeholders, and sent to the
            // whole server on the global task.
            TaskUtil.runGlobalTask(plugin, () ->
                    Platform.get().send(Bukkit.getServer(), msg));
        }

        // Removal comes last, so every step above can still use the tracked instance.
        plugin.getMobTracker().removeTrackedMob(plugin, entity.getUniqueId());
    }
}
