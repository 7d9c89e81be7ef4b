/*
 * Holds one type/value condition from mob configuration and checks it against a tracked mob and an
 * optional target. fromList builds conditions from a config list that may contain maps or
 * "type:value" strings. test switches on the type. It reads the cached world time or weather, the
 * biome at the mob's block, the mob's health percentage or its squared distance to the target. Any
 * type the switch does not name passes.
 */
package org.bralevan.mob;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bralevan.AxoMobs;
import org.bralevan.platform.Platform;
import org.bralevan.util.RegistryUtil;
import org.bralevan.util.TaskUtil;
import org.bralevan.util.WorldStateCache;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.LivingEntity;

public class ConditionConfig {

    private final String type;
    private final String value;

    public ConditionConfig(String type, String value) {
        // Null becomes the empty string, so the switch in test never sees null. An empty type
        // falls to the default branch and passes.
        this.type = type != null ? type.trim().toUpperCase() : "";
        this.value = value != null ? value.trim() : "";
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns false when the mob or its entity is missing, before the type is looked at.
     */
    public boolean test(MobInstance mob, LivingEntity target) {
        if (mob == null || mob.getEntity() == null) {
            return false;
        }
        LivingEntity entity = mob.getEntity();

        switch (type) {
            case "TIME" -> {
                WorldStateCache.State state = AxoMobs.getInstance().getWorldStateCache().get(entity.getWorld().getUID());
                if (state == null) {
                    return false;
                }
                long time = state.time();
                if ("NIGHT".equalsIgnoreCase(value)) {
                    // Night runs from tick 13000 to 23000 inclusive, so 12999 is day and 23000 is
                    // still night. A value other than DAY or NIGHT fails.
                    return time >= 13000 && time <= 23000;
                } else if ("DAY".equalsIgnoreCase(value)) {
                    return time < 13000 || time > 23000;
                }
                return false;
            }
            case "RAINING", "RAIN", "STORM" -> {
                // Only "true" or "yes" require a storm. Any other value requires clear weather, so
                // "RAIN: no" passes only while it is not storming.
                boolean stormRequired = "true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value);
                WorldStateCache.State state = AxoMobs.getInstance().getWorldStateCache().get(entity.getWorld().getUID());
                return state != null && state.storming() == stormRequired;
            }
            case "BIOME" -> {
                NamespacedKey biome = RegistryUtil.keyOf(entity.getLocation().getBlock().getBiome());
                // Accepts either the bare key or the namespaced form, e.g. plains or
                // minecraft:plains, ignoring case.
                return biome != null && (biome.getKey().equalsIgnoreCase(value) || biome.toString().equalsIgnoreCase(value));
            }
            case "HEALTH_BELOW", "HEALTHBELOW" -> {
                try {
                    double pct = Double.parseDouble(value);
                    return Double.isFinite(pct) && pct >= 0 && mob.getHealthPercent() <= pct;
                } catch (NumberFormatException ignored) {
                    return false;
                }
            }
            case "DISTANCE_LESS_THAN", "DISTANCE_BELOW" -> {
                if (target == null) {
                    return false;
                }
                if (TaskUtil.isFolia()
                        && !Platform.get().owns(target)) {
                    // On Folia, a target the current thread does not own is ignored
                    return false;
                }
                if (!entity.getWorld().equals(target.getWorld())) {
                    return false;
                }
                try {
                    double dist = Double.parseDouble(value);
                    // Compares squared distances, so a value of 8 passes while the squared
                    // distance is at most 64. NaN, infinite and negative values fail.
                    return Double.isFinite(dist) && dist >= 0
                            && entity.getLocation().distanceSquared(target.getLocation()) <= dist * dist;
                } catch (NumberFormatException ignored) {
                    return false;
                }
            }
            default -> {
                return true;
            }
        }
    }

    public static List<ConditionConfig> fromList(List<?> list) {
        List<ConditionConfig> result = new ArrayList<>();
        if (list == null) {
            return result;
        }
        for (Object item : list) {
            if (item instanceof Map<?, ?> map) {
                for (Map.Entry<?, ?> entry : map.entrySet()) {
                    if (entry.getKey() != null && entry.getValue() != null) {
                        result.add(new ConditionConfig(entry.getKey().toString(), entry.getValue().toString()));
                    }
                }
            } else if (item instanceof String str) {
                // Splits on the first colon only, so "BIOME:minecraft:plains" keeps the value
                // minecraft:plains. A string with no colon gets the value "true".
                String[] parts = str.split(":", 2);
                if (parts.length == 2) {
                    result.add(new ConditionConfig(parts[0], parts[1]));
                } else {
                    result.add(new ConditionConfig(parts[0], "true"));
                }
            }
        }
        return result;
    }
}
