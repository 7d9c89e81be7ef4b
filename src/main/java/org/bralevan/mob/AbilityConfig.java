/*
 * Holds one mob ability's id, trigger, cooldown, success chance, conditions and free-form
 * parameters, built from a configuration section by fromConfig and consumed by AbilityExecutor.
 */
package org.bralevan.mob;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

public class AbilityConfig {

    private final String id;
    private final TriggerType trigger;
    private final int cooldownSeconds;
    private final double chance;
    private final List<ConditionConfig> conditions;
    private final Map<String, Object> parameters;

    /**
     * A null trigger becomes TIMER, and null conditions or parameters become empty mutable
     * collections, so AbilityExecutor can iterate them without null checks. Cooldown and chance
     * are stored exactly as given, with no range check.
     */
    public AbilityConfig(String id, TriggerType trigger, int cooldownSeconds, double chance, List<ConditionConfig> conditions, Map<String, Object> parameters) {
        this.id = id;
        this.trigger = trigger != null ? trigger : TriggerType.TIMER;
        this.cooldownSeconds = cooldownSeconds;
        this.chance = chance;
        this.conditions = conditions != null ? conditions : new ArrayList<>();
        this.parameters = parameters != null ? parameters : new HashMap<>();
    }

    public String getId() { return id; }
    public TriggerType getTrigger() { return trigger; }
    public int getCooldownSeconds() { return cooldownSeconds; }
    public double getChance() { return chance; }
    public List<ConditionConfig> getConditions() { return conditions; }
    public Map<String, Object> getParameters() { return parameters; }

    /**
     * Example: a section with cooldown 5 and amount 20 and nothing else yields trigger TIMER,
     * cooldown 5, chance 100.0 and parameters {amount=20}. A chance of 100.0 always passes
     * AbilityExecutor's roll.
     */
    public static AbilityConfig fromConfig(String id, ConfigurationSection section) {
        if (section == null) {
            throw new IllegalArgumentException("Ability " + id + " must be a configuration section");
        }

        TriggerType trigger = TriggerType.parse(section.getString("trigger", "TIMER"));
        int cooldown = section.getInt("cooldown", 10);
        double chance = section.getDouble("chance", 100.0);

        List<ConditionConfig> conditions = ConditionConfig.fromList(section.getList("conditions"));

        Map<String, Object> params = new HashMap<>();
        // getKeys(false) lists only direct children. Every key except the four reserved ones,
        // compared without case, is kept as a raw value for AbilityExecutor to read, such as
        // amount, power, mob or command.
        for (String key : section.getKeys(false)) {
            if (!key.equalsIgnoreCase("cooldown") && !key.equalsIgnoreCase("chance") && !key.equalsIgnoreCase("trigger") && !key.equalsIgnoreCase("conditions")) {
                params.put(key, section.get(key));
            }
        }

        return new AbilityConfig(id, trigger, cooldown, chance, conditions, params);
    }
}
