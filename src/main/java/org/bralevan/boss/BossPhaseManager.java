/*
 * Moves a boss through its configured phases as its health falls, and runs each phase's actions
 * when the boss enters it. checkPhaseTransition walks the sorted phases. For each phase above the
 * current one whose health threshold has been reached, it fires a cancellable event, records the
 * new phase on the mob and in the entity's persistent data, then runs the actions. The actions
 * play sounds, broadcast messages, change scaled attributes, rename the mob, spawn minions or
 * apply potion effects, and each one is skipped quietly on a bad value.
 */
package org.bralevan.boss;

import net.kyori.adventure.text.Component;

import org.bralevan.AxoMobs;
import org.bralevan.api.event.AxoBossPhaseChangeEvent;
import org.bralevan.level.LevelScaler;
import org.bralevan.mob.MobDefinition;
import org.bralevan.mob.MobInstance;
import org.bralevan.platform.Platform;
import org.bralevan.util.Keys;
import org.bralevan.util.RegistryUtil;
import org.bralevan.util.TaskUtil;
import org.bralevan.util.TextUtil;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.LivingEntity;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Manages boss phase transitions.
 */
public class BossPhaseManager {

    private final AxoMobs plugin;

    public BossPhaseManager(AxoMobs plugin) {
        this.plugin = plugin;
    }

    /**
     * Checks for phase transitions based on health.
     */
    public void checkPhaseTransition(MobInstance mob) {
        // Only mobs that report isBoss are checked. The loop below also needs a BossInstance to
        // build the event.
        if (!mob.isBoss()) {
            return;
        }

        BossPhaseConfig phaseConfig = mob.getDefinition().getPhaseConfig();

        if (phaseConfig == null || !phaseConfig.isEnabled()) {
            return;
        }

        double healthPercent = mob.getHealthPercent();
        int currentPhase = mob.getCurrentPhase();

        // Phases are sorted in ascending order, so one call can pass several thresholds. For
        // example, at 20% health in phase 1, with phase 2 at 50 and phase 3 at 25, phase 2 runs
        // and then phase 3.
        for (PhaseEntry phase : phaseConfig.getPhases()) {
            if (phase.phaseNumber() > currentPhase && healthPercent <= phase.healthPercent()
                    && mob instanceof BossInstance boss) {
                // Fire phase change event (cancellable)
                AxoBossPhaseChangeEvent event = new AxoBossPhaseChangeEvent(boss, currentPhase, phase.phaseNumber());
                Bukkit.getPluginManager().callEvent(event);

                // A cancelled phase is skipped, but later phases in the list can still fire. The
                // skipped phase stays eligible on later checks unless a higher phase is entered
                // first.
                if (event.isCancelled()) {
                    continue;
                }

                // Execute phase
                currentPhase = phase.phaseNumber();
                // Both the local variable and the mob move to the new phase, so the rest of this
                // loop and later calls compare against it.
                mob.setCurrentPhase(currentPhase);

                // Update PDC
                LivingEntity entity = mob.getEntity();
                if (entity != null) {
                    // Stores the phase number in the entity's persistent data as well as on the
                    // mob.
                    entity.getPersistentDataContainer().set(
                            Keys.phase(),
                            PersistentDataType.INTEGER,
                            phase.phaseNumber()
                    );
                }

                // Execute phase actions
                executePhaseActions(mob, phase);
            }
        }
    }

    private void executePhaseActions(MobInstance mob, PhaseEntry phase) {
        LivingEntity entity = mob.getEntity();

        // Actions need a live entity. Without one, the phase is still recorded but its actions are
        // skipped.
        if (entity == null || !entity.isValid() || entity.isDead()) {
            return;
        }

        for (PhaseAction action : phase.actions()) {
            switch (action.type()) {
                case PLAY_SOUND -> {
                    try {
                        // A sound name that resolves to null is ignored. Volume and pitch are
                        // fixed at 1.
                        Sound sound = RegistryUtil.resolveSound(action.value());

                        if (sound != null) {
                            entity.getWorld().playSound(entity.getLocation(), sound, 1f, 1f);
                        }
                    } catch (Exception ignored) {
                    }
                }

                case BROADCAST -> {
                    // The message is built here with the mob's placeholders, then sent to the
                    // server from a global task.
                    Component msg = TextUtil.parse(action.value(), mob.getPlaceholders());

                    TaskUtil.runGlobalTask(plugin, () ->
                            Platform.get().send(
                                    Bukkit.getServer(),
                                    msg
                            )
                    );
                }

                case CHANGE_DAMAGE -> {
                    try {
                        // The value is a base damage, scaled by the mob's level through
                        // LevelScaler. A value that is not a number throws, and the action is
                        // skipped.
                        double newDamage = LevelScaler.scaleAttribute(
                                mob.getDefinition(),
                                Attribute.ATTACK_DAMAGE,
                                Double.parseDouble(action.value()),
                                mob.getLevel()
                        );

                        AttributeInstance attr = entity.getAttribute(Attribute.ATTACK_DAMAGE);
                        if (attr != null) {
                            attr.setBaseValue(newDamage);
                        }
                    } catch (Exception ignored) {
                    }
                }

                case CHANGE_SPEED -> {
                    try {
                        // Uses the same level scaling as the damage action, applied to movement
                        // speed.
                        double newSpeed = LevelScaler.scaleAttribute(
                                mob.getDefinition(),
                                Attribute.MOVEMENT_SPEED,
                                Double.parseDouble(action.value()),
                                mob.getLevel()
                        );

                        AttributeInstance attr = entity.getAttribute(Attribute.MOVEMENT_SPEED);
                        if (attr != null) {
                            attr.setBaseValue(newSpeed);
                        }
                    } catch (Exception ignored) {
                    }
                }

                case CHANGE_NAME -> {
                    // Sets the name on the mob, stores it on the entity, then refreshes the
                    // display.
                    mob.setDisplayName(action.value());
                    entity.getPersistentDataContainer().set(
                            Keys.displayName(),
                            PersistentDataType.STRING,
                            action.value()
                    );
                    plugin.getDisplayManager().updateDisplay(mob);
                }

                case SPAWN_MINIONS -> {
                    // The value has the form "id:count". For example, "minion:3" spawns three of
                    // that mob at the boss's level. Any other shape is ignored.
                    String[] parts = action.value().split(":");

                    if (parts.length == 2) {
                        try {
                            String minionId = parts[0];
                            int count = Integer.parseInt(parts[1]);

                            MobDefinition minionDef = plugin.getMobRegistry().getAny(minionId);

                            if (minionDef != null) {
                                for (int i = 0; i < count; i++) {
                                    // Each minion lands within 3 blocks of the boss on X and Z, at
                                    // the boss's height.
                                    Location spawnLoc = entity.getLocation().add(
                                            Math.random() * 6 - 3,
                                            0,
                                            Math.random() * 6 - 3
                                    );

                                    // Spawning is handed to a task for the spawn location instead
                                    // of running here.
                                    TaskUtil.runLocationTask(plugin, spawnLoc, () ->
                                            plugin.getMobFactory().spawnMob(
                                                    minionDef,
                                                    spawnLoc,
                                                    mob.getLevel()
                                            )
                                    );
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }

                case EFFECT -> {
                    // The value has the form "effect:seconds:amplifier". For example, "speed:5:1"
                    // gives 100 ticks at amplifier 1. Missing parts default to 200 ticks and
                    // amplifier 0.
                    String[] parts = action.value().split(":");

                    if (parts.length >= 1) {
                        try {
                            // The name is looked up in the minecraft namespace. An unknown name
                            // gives null, and no effect is applied.
                            PotionEffectType effectType = Registry.EFFECT.get(
                                    NamespacedKey.minecraft(parts[0].toLowerCase())
                            );

                            int duration = parts.length > 1 ? Integer.parseInt(parts[1]) * 20 : 200;
                            int amplifier = parts.length > 2 ? Integer.parseInt(parts[2]) : 0;

                            if (effectType != null) {
                                entity.addPotionEffect(new PotionEffect(effectType, duration, amplifier));
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }
    }
}
