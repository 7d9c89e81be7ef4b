/*
 * Runs a mob's configured abilities and tracks per-entity cooldowns. triggerAbilities keeps the
 * definition's abilities that match the trigger, are off cooldown, pass a percentage roll and
 * satisfy every condition. executeAbility then dispatches on the ability id to a built-in effect,
 * and setCooldown records an expiry time. Effects that act on the target, a location or the
 * console are passed to TaskUtil's entity, location and global task helpers rather than run
 * inline. cooldowns is keyed by entity UUID and then ability id; clearCooldowns drops one entity's
 * entry.
 */
package org.bralevan.mob;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bralevan.AxoMobs;
import org.bralevan.platform.Platform;
import org.bralevan.util.RegistryUtil;
import org.bralevan.util.TaskUtil;
import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.LivingEntity;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class AbilityExecutor {

    private final AxoMobs plugin;
    /**
     * Values are expiry times in epoch milliseconds. Entries are not removed when they expire,
     * only by clearCooldowns.
     */
    private final Map<UUID, Map<String, Long>> cooldowns = new ConcurrentHashMap<>();

    public AbilityExecutor(AxoMobs plugin) {
        this.plugin = plugin;
    }

    public void tryExecuteAbilities(MobInstance mob, LivingEntity target) {
        triggerAbilities(mob, target, TriggerType.TIMER);
    }

    public void triggerAbilities(MobInstance mob, LivingEntity target, TriggerType trigger) {
        if (mob == null || mob.getDefinition() == null || mob.getDefinition().getAbilities() == null) {
            return;
        }

        // On Folia, a target the platform does not report as owned is replaced by null. Conditions
        // then see no target, and target-dependent effects below skip themselves.
        if (TaskUtil.isFolia() && target != null && !Platform.get().owns(target)) {
            target = null;
        }

        for (AbilityConfig ability : mob.getDefinition().getAbilities()) {
            if (ability.getTrigger() != trigger) continue;
            if (isOnCooldown(mob.getEntityUuid(), ability.getId())) continue;
            // Math.random() * 100 lies in [0, 100), and the ability proceeds only when the roll is
            // below chance. A chance of 25 passes about a quarter of the time, 100 or more always
            // passes, and 0 or less never does. NaN and infinite chances are rejected outright.
            if (!Double.isFinite(ability.getChance()) || Math.random() * 100.0 >= ability.getChance()) continue;

            boolean conditionsMet = true;
            // Every condition must pass; the loop stops at the first failure.
            for (ConditionConfig cond : ability.getConditions()) {
                if (!cond.test(mob, target)) {
                    conditionsMet = false;
                    break;
                }
            }

            if (conditionsMet) {
                // The cooldown is set only if executeAbility returns normally, including for ids
                // with no matching case. A RuntimeException, such as a ClassCastException from a
                // non-numeric amount, is logged and leaves the ability off cooldown, so it is
                // tried again on the next trigger.
                try {
                    executeAbility(mob, target, ability);
                    setCooldown(mob.getEntityUuid(), ability.getId(), ability.getCooldownSeconds());
                } catch (RuntimeException exception) {
                    plugin.getLogger().warning("Invalid ability " + ability.getId() + " for "
                            + mob.getDefinition().getId() + ": " + exception.getMessage());
                }
            }
        }
    }

    /**
     * The id is matched in lower case; unknown ids do nothing. Work handed to TaskUtil may run
     * after this method returns and after the cooldown is recorded.
     */
    private void executeAbility(MobInstance mob, LivingEntity target, AbilityConfig ability) {
        LivingEntity entity = mob.getEntity();
        if (entity == null) return;
        Map<String, Object> params = ability.getParameters();

        switch (ability.getId().toLowerCase()) {
            case "fireball" -> {
                entity.launchProjectile(Fireball.class);
            }
            case "lightning" -> {
                // With no target, the lightning strikes at the mob's own location.
                Location loc = target != null ? target.getLocation() : entity.getLocation();
                TaskUtil.runLocationTask(plugin, loc, () -> {
                    if (loc.getWorld() != null) {
                        loc.getWorld().strikeLightning(loc);
                    }
                });
            }
            case "teleport" -> {
                if (target != null) {
                    Platform.get().teleport(entity, target.getLocation());
                }
            }
            case "heal" -> {
                // amount must be a Number when present, and defaults to 50. Example: health 10,
                // max health 20 and amount 50 give min(60, 20) = 20.
                double healAmount = params.containsKey("amount") ? ((Number) params.get("amount")).doubleValue() : 50.0;
                AttributeInstance maxHealthAttr = entity.getAttribute(Attribute.MAX_HEALTH);
                double maxHealth = maxHealthAttr != null ? maxHealthAttr.getValue() : entity.getHealth();
                entity.setHealth(Math.min(entity.getHealth() + healAmount, maxHealth));
            }
            case "poison" -> {
                if (target != null) {
                    // Each potion ability applies 100 ticks at amplifier 1, which is level II.
                    TaskUtil.runEntityTask(plugin, target, () ->
                            target.addPotionEffect(new PotionEffect(PotionEffectType.POISON, 100, 1)));
                }
            }
            case "wither" -> {
                if (target != null) {
                    TaskUtil.runEntityTask(plugin, target, () ->
                            target.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, 100, 1)));
                }
            }
            case "blindness" -> {
                if (target != null) {
                    TaskUtil.runEntityTask(plugin, target, () ->
                            target.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 100, 1)));
                }
            }
            case "pull" -> {
                if (target != null) {
                    // The vector points from the target toward the mob. When the two are at the
                    // same point, the return leaves executeAbility, because normalising a zero
                    // vector is undefined. Example: a mob 3 blocks east gives (1.5, 0, 0), then Y
                    // is set to 0.5.
                    Vector delta = entity.getLocation().toVector().subtract(target.getLocation().toVector());
                    if (delta.lengthSquared() < 1.0E-6) return;
                    Vector dir = delta.normalize().multiply(1.5);
                    dir.setY(0.5);
                    TaskUtil.runEntityTask(plugin, target, () -> target.setVelocity(dir));
                }
            }
            case "push","knockback" -> {
                if (target != null) {
                    Vector delta = target.getLocation().toVector().subtract(entity.getLocation().toVector());
                    // Pushes away from the mob. When the two overlap, the mob's facing with Y
                    // flattened is used as the direction instead.
                    Vector dir = (delta.lengthSquared() < 1.0E-6
                            ? entity.getLocation().getDirection().setY(0)
                            : delta).normalize().multiply(1.5);
                    dir.setY(0.5);
                    TaskUtil.runEntityTask(plugin, target, () -> target.setVelocity(dir));
                }
            }
            case "explosion" -> {
                // power defaults to 2.0. The two false arguments ask for an explosion that sets no
                // fire and breaks no blocks.
                float power = params.containsKey("power") ? ((Number) params.get("power")).floatValue() : 2.0f;
                entity.getWorld().createExplosion(entity.getLocation(), power, false, false);
            }
            case "summon" -> {
                // Defaults are mob zombie and amount 1. The definition is looked up once; if it is
                // null the loop still runs but spawns nothing. Each minion lands at a random
                // offset of up to 2 blocks on X and Z and takes the summoner's level.
                String mobId = params.containsKey("mob") ? params.get("mob").toString() : "zombie";
                int amount = params.containsKey("amount") ? ((Number) params.get("amount")).intValue() : 1;
                MobDefinition minionDef = plugin.getMobRegistry().getAny(mobId);
                
                for (int i = 0; i < amount; i++) {
                    Location loc = entity.getLocation().add((Math.random() - 0.5) * 4, 0, (Math.random() - 0.5) * 4);
                    if (minionDef != null) {
                        TaskUtil.runLocationTask(plugin, loc, () ->
                                plugin.getMobFactory().spawnMob(minionDef, loc, mob.getLevel()));
                    }
                }
            }
            case "command" -> {
                if (params.containsKey("command")) {
                    String cmd = params.get("command").toString();
                    // If the command uses %target% but there is no target, the whole command is
                    // skipped. Commands run as the console sender.
                    if (cmd.contains("%target%")) {
                        if (target == null) return;
                        cmd = cmd.replace("%target%", target.getName());
                    }
                    cmd = cmd.replace("%mob%", mob.getDefinition().getId());
                    // Effectively final copy so the lambda can capture the finished command.
                    String command = cmd;
                    TaskUtil.runGlobalTask(plugin, () -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command));
                }
            }
            case "sound" -> {
                if (params.containsKey("sound")) {
                    // Names that fail to resolve and any exception are ignored. Volume and pitch
                    // are both 1.
                    try {
                        Sound s = RegistryUtil.resolveSound(params.get("sound").toString());
                        if (s != null) {
                            entity.getWorld().playSound(entity.getLocation(), s, 1.0f, 1.0f);
                        }
                    } catch (Exception ignored) {}
                }
            }
            case "particle" -> {
                if (params.containsKey("particle")) {
                    try {
                        // The name is trimmed and upper-cased with Locale.ROOT so lower-case
                        // config names match enum constants. An unknown name throws
                        // IllegalArgumentException, which is swallowed.
                        Particle p = Particle.valueOf(params.get("particle").toString().trim().toUpperCase(Locale.ROOT));
                        spawnParticleSafely(entity.getWorld(), p, entity.getLocation().add(0, 1, 0));
                    } catch (Exception ignored) {}
                }
            }
        }
    }

    /**
     * A missing map or entry means the ability is ready. It becomes ready again once the current
     * time reaches the stored expiry.
     */
    private boolean isOnCooldown(UUID entityUuid, String abilityId) {
        Map<String, Long> mobCooldowns = cooldowns.get(entityUuid);
        if (mobCooldowns == null) return false;
        Long expiry = mobCooldowns.get(abilityId);
        return expiry != null && System.currentTimeMillis() < expiry;
    }

    private void setCooldown(UUID entityUuid, String abilityId, int seconds) {
        // Zero or negative cooldowns record nothing. Example: 10 seconds at time t stores t +
        // 10000. The 1000L keeps the multiplication in long.
        if (seconds <= 0) return;
        cooldowns.computeIfAbsent(entityUuid, k -> new ConcurrentHashMap<>()).put(abilityId, System.currentTimeMillis() + (seconds * 1000L));
    }

    public void clearCooldowns(UUID entityUuid) {
        cooldowns.remove(entityUuid);
    }

    /**
     * Chooses the spawn call by the particle's data type: no data, red dust of size 1, or a red
     * Color. Particles needing any other data type are not spawned. Each call spawns 20 particles
     * spread 0.5 along each axis.
     */
    private void spawnParticleSafely(World world, Particle particle, Location loc) {
        if (world == null || loc == null) return;
        Class<?> dataType = particle.getDataType();

        if (dataType == Void.class) {
            world.spawnParticle(particle, loc, 20, 0.5, 0.5, 0.5);
        } else if (dataType == Particle.DustOptions.class) {
            world.spawnParticle(particle, loc, 20, 0.5, 0.5, 0.5, new Particle.DustOptions(Color.RED, 1.0f));
        } else if (dataType == Color.class) {
            world.spawnParticle(particle, loc, 20, 0.5, 0.5, 0.5, Color.RED);
        }
    }
}
