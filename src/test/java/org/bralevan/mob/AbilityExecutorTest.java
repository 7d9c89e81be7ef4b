/*
 * Tests ability settings and the executor's gates. AbilityConfig.fromConfig normalizes the
 * trigger, reads cooldown, chance and conditions, and keeps all other keys as parameters. The
 * executor is checked by firing a heal ability at a zombie that is reset to 10 of 100 health each
 * time. The health reached shows how many runs got past the cooldown, chance, trigger and
 * condition checks.
 */
package org.bralevan.mob;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bralevan.StandinTest;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;
import org.junit.jupiter.api.Test;

class AbilityExecutorTest extends StandinTest {

    @Test
    void configKeepsFreeKeysAsParametersAndDefaults() {
        AbilityConfig c = AbilityConfig.fromConfig("heal",
                yaml("{trigger: ' low-health ', cooldown: 3, chance: 40, conditions: [HEALTH_BELOW: 50], amount: 5, power: 2}"));
        // ' low-health ' maps to LOW_HEALTH, so blanks are trimmed and case and dashes don't
        // matter; chance 40 is read as 40.0.
        assertEquals(List.of(TriggerType.LOW_HEALTH, 3, 40.0, 1), List.of(c.getTrigger(), c.getCooldownSeconds(), c.getChance(), c.getConditions().size()));
        // Every key that is not a known setting, here amount and power, lands in the parameter map
        // with its value.
        assertEquals(Map.of("amount", 5, "power", 2), c.getParameters());
        // An unknown trigger falls back to TIMER, the cooldown defaults to 10 seconds and the
        // chance to 100.
        AbilityConfig d = AbilityConfig.fromConfig("x", yaml("{trigger: sometimes}"));
        assertEquals(List.of(TriggerType.TIMER, 10, 100.0), List.of(d.getTrigger(), d.getCooldownSeconds(), d.getChance()));
        // A null section throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> AbilityConfig.fromConfig("x", null));
    }

    @Test
    void cooldownChanceTriggerAndConditionsGateEachRun() throws Exception {
        start("paper", List.of(), "config.yml", "vanilla-mobs-leveling: {enabled: false}\n");
        LivingEntity zombie = (LivingEntity) server.world().spawnCreature(EntityType.ZOMBIE,
                new Location(server.world(), 0.5, 64, 0.5), SpawnReason.CUSTOM);
        zombie.getAttribute(Attribute.MAX_HEALTH).setBaseValue(100);
        // Only "heal" touches the entity itself, so the executor runs here without a plug-in.
        AbilityExecutor executor = new AbilityExecutor(null);
        class Heal {
            /**
             * Builds a fresh instance with only this heal ability and records the given health
             * percent. It resets the zombie to 10 health, clears cooldowns, fires the trigger the
             * given number of times and returns the health reached.
             */
            double after(String ability, int triggers, TriggerType trigger, double percent) {
                MobDefinition def = MobDefinition.fromConfig(yaml("id: h\ntype: ZOMBIE\nabilities:\n  heal: " + ability), Logger.getAnonymousLogger());
                MobInstance mob = new MobInstance(def, zombie.getUniqueId(), 1);
                // This recorded percent is what conditions read; it does not follow the entity
                // health set on the next line.
                mob.updateHealth(percent, 100);
                zombie.setHealth(10);
                // Cooldowns are kept per entity id in the shared executor, so each case clears
                // them for the zombie first.
                executor.clearCooldowns(zombie.getUniqueId());
                for (int i = 0; i < triggers; i++) executor.triggerAbilities(mob, null, trigger);
                return zombie.getHealth();
            }
        }
        Heal heal = new Heal();
        // The default cooldown lets only the first of three runs heal: 10 + 5 = 15.
        assertEquals(15, heal.after("{trigger: DAMAGED, amount: 5}", 3, TriggerType.DAMAGED, 100));
        // With cooldown 0 all three runs heal: 10 + 3 × 5 = 25.
        assertEquals(25, heal.after("{trigger: DAMAGED, amount: 5, cooldown: 0}", 3, TriggerType.DAMAGED, 100));
        // Firing TIMER at an ability set to DAMAGED never runs it.
        assertEquals(10, heal.after("{trigger: DAMAGED, amount: 5}", 3, TriggerType.TIMER, 100));
        // A chance of 0 or NaN never lets the ability run, even in 20 tries.
        assertEquals(10, heal.after("{amount: 5, chance: 0}", 20, TriggerType.TIMER, 100));
        assertEquals(10, heal.after("{amount: 5, chance: .nan}", 20, TriggerType.TIMER, 100));
        // Healing stops at the maximum of 100, even with an amount of 500.
        assertEquals(100, heal.after("{amount: 500, chance: 100}", 1, TriggerType.TIMER, 100));
        // A recorded 50% fails HEALTH_BELOW 20, so no run heals.
        assertEquals(10, heal.after("{amount: 5, conditions: [HEALTH_BELOW: 20]}", 3, TriggerType.TIMER, 50));

        // A failed condition starts no cooldown: the ability runs as soon as the condition holds.
        MobDefinition def = MobDefinition.fromConfig(yaml("id: h\ntype: ZOMBIE\nabilities:\n  HEAL: {amount: 5, conditions: [HEALTH_BELOW: 20]}"), Logger.getAnonymousLogger());
        MobInstance mob = new MobInstance(def, zombie.getUniqueId(), 1);
        mob.updateHealth(50, 100);
        // At 50% the condition fails, so there is no heal and no cooldown starts.
        executor.tryExecuteAbilities(mob, null);
        mob.updateHealth(10, 100);
        // At 10% the ability heals and starts the default cooldown, so the third call does
        // nothing.
        executor.tryExecuteAbilities(mob, null);
        executor.tryExecuteAbilities(mob, null);
        // Only one heal landed, 10 + 5 = 15, and the upper-case key HEAL still names the heal
        // ability.
        assertEquals(15, zombie.getHealth());
    }
}
