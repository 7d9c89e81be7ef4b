/*
 * Keeps one repeating entity task per tracked mob, keyed by entity UUID, and replaces any older
 * task when a mob is started again. On each run the task first removes mobs past their lifetime or
 * combat limit. It then refreshes the mob's health and tries its abilities against the current
 * target. Finally it checks the leash, using the definition's distance and action, or the
 * generator's when the definition has none. A mob out of range is pulled, teleported, or
 * teleported and healed.
 */
package org.bralevan.mob;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bralevan.AxoMobs;
import org.bralevan.generator.GeneratorDefinition;
import org.bralevan.generator.GeneratorTask;
import org.bralevan.platform.Platform;
import org.bralevan.util.TaskUtil;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.util.Vector;

public class LeashTask {

    private final AxoMobs plugin;
    /**
     * Entries are removed before they are cancelled, so each UUID maps to at most one live timer.
     */
    private final Map<UUID, TaskUtil.CancelableTask> tasks = new ConcurrentHashMap<>();

    public LeashTask(AxoMobs plugin) {
        this.plugin = plugin;
    }

    public void start() {
        for (MobInstance instance : plugin.getMobTracker().getAll()) {
            startFor(instance);
        }
    }

    public void startFor(MobInstance instance) {
        LivingEntity entity = instance.getEntity();
        if (entity == null) {
            return;
        }
        // The check and the setup are deferred to TaskUtil's entity task instead of running on the
        // calling thread.
        TaskUtil.runEntityTask(plugin, entity, () -> startForNow(instance, entity));
    }

    private void startForNow(MobInstance instance, LivingEntity entity) {
        if (!entity.isValid() || entity.isDead()) {
            return;
        }
        // Cancels any earlier timer for this UUID, so calling startFor twice leaves only the new
        // timer running.
        TaskUtil.CancelableTask oldTask = tasks.remove(instance.getEntityUuid());
        if (oldTask != null) {
            oldTask.cancel();
        }
        // Only vanilla mobs with no leash and no generator are skipped. Custom mobs always get a
        // timer, because tick also handles lifetime, health and abilities.
        if (instance.getDefinition().getLeashDistance() <= 0 && instance.getGeneratorId() == null && instance.getDefinition().isVanilla()) {
            return;
        }
        TaskUtil.CancelableTask task = TaskUtil.runEntityTaskTimer(plugin, entity, () -> tick(instance, entity), 20L, 20L);
        if (task != null) {
            tasks.put(instance.getEntityUuid(), task);
        }
    }

    private void tick(MobInstance instance, LivingEntity entity) {
        if (!entity.isValid() || entity.isDead()) {
            stopFor(instance.getEntityUuid());
            return;
        }

        long now = System.currentTimeMillis();
        int maxLifetime = instance.getDefinition().getMaxLifetime();
        int maxCombatTime = instance.getDefinition().getMaxCombatTime();
        // Limits are given in seconds and compared in milliseconds: a max-lifetime of 300 ends the
        // mob once 300000 ms have passed since spawn. A combat start time of 0 leaves the combat
        // limit inactive.
        if ((maxLifetime > 0 && now - instance.getSpawnTime() >= maxLifetime * 1000L)
                || (maxCombatTime > 0 && instance.getCombatStartTime() > 0 && now - instance.getCombatStartTime() >= maxCombatTime * 1000L)) {
            // Unregisters the mob before removing the entity. The return skips the health, ability
            // and leash steps for the removed mob.
            plugin.getMobTracker().removeTrackedMob(plugin, instance.getEntityUuid());
            entity.remove();
            return;
        }

        AttributeInstance maxHealth = entity.getAttribute(Attribute.MAX_HEALTH);
        // Without a max-health attribute, the current health also serves as the maximum.
        instance.updateHealth(entity.getHealth(), maxHealth == null ? entity.getHealth() : maxHealth.getValue());
        LivingEntity target = (entity instanceof Mob mob) ? mob.getTarget() : null;
        plugin.getAbilityExecutor().tryExecuteAbilities(instance, target);

        double leashDistance = instance.getDefinition().getLeashDistance();
        String leashAction = instance.getDefinition().getLeashAction();
        Location origin = instance.getSpawnOrigin();
        // The generator's leash applies only when the definition's distance is not positive. Its
        // action then defaults to TELEPORT, and its location stands in for a missing spawn origin.
        if (leashDistance <= 0 && instance.getGeneratorId() != null) {
            GeneratorTask generatorTask = plugin.getGeneratorManager().getGenerators().get(instance.getGeneratorId());
            if (generatorTask != null) {
                GeneratorDefinition generator = generatorTask.getDefinition();
                if (generator != null && generator.getLeashDistance() > 0) {
                    leashDistance = generator.getLeashDistance();
                    leashAction = generator.getLeashAction() != null ? generator.getLeashAction() : "TELEPORT";
                    if (origin == null) {
                        origin = generator.getLocation();
                    }
                }
            }
        }

        // Stops when there is no positive distance or no origin world, or when the mob is in
        // another world, where distanceSquared would throw.
        if (leashDistance <= 0 || origin == null || origin.getWorld() == null || entity.getWorld() == null
                || !entity.getWorld().getUID().equals(origin.getWorld().getUID())) {
            return;
        }

        // Squared comparison: with a leash of 10, a mob 10.5 blocks away (110.25 > 100) is acted
        // on. The action gets a clone of the origin.
        if (entity.getLocation().distanceSquared(origin) > leashDistance * leashDistance) {
            applyLeashAction(entity, origin.clone(), leashAction);
        }
    }

    private void applyLeashAction(LivingEntity entity, Location origin, String action) {
        // A null action teleports, and so does any action that is not PULL or RESET.
        switch (action == null ? "TELEPORT" : action.toUpperCase()) {
            case "PULL" -> {
                // Pushes towards the origin at length 1.1, then replaces Y with 0.3 for a small
                // hop.
                Vector direction = origin.toVector().subtract(entity.getLocation().toVector()).normalize().multiply(1.1);
                direction.setY(0.3);
                entity.setVelocity(direction);
            }
            case "RESET" -> {
                Platform.get().teleport(entity, origin);
                // RESET also restores full health, but only when a max-health attribute exists.
                if (entity.getAttribute(Attribute.MAX_HEALTH) != null) {
                    entity.setHealth(entity.getAttribute(Attribute.MAX_HEALTH).getValue());
                }
                spawnParticle(origin, Particle.SMOKE, 20);
            }
            default -> {
                Platform.get().teleport(entity, origin);
                spawnParticle(origin, Particle.WITCH, 15);
            }
        }
    }

    private void spawnParticle(Location location, Particle particle, int count) {
        // Spawns the particles from a location task at the origin rather than from the entity's
        // task.
        TaskUtil.runLocationTask(plugin, location, () -> {
            if (location.getWorld() != null) {
                location.getWorld().spawnParticle(particle, location.clone().add(0, 1, 0), count, 0.3, 0.5, 0.3, 0.05);
            }
        });
    }

    /**
     * An unknown UUID is ignored.
     */
    public void stopFor(UUID mobUuid) {
        TaskUtil.CancelableTask task = tasks.remove(mobUuid);
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * Cancels every timer and empties the map.
     */
    public void stop() {
        for (TaskUtil.CancelableTask task : tasks.values()) {
            task.cancel();
        }
        tasks.clear();
    }
}
