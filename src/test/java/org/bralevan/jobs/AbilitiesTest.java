/*
 * Exercises every ability trigger of a mob definition against one zombie and Steve. The triggers
 * are a timer command gated by distance and rain, damage effects with a cooldown or zero chance, a
 * low-health heal, and the interact, player-kill and death triggers. Each step reads the server
 * output or the mob's `entities` line to see which abilities fired.
 */
package org.bralevan.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class AbilitiesTest extends JobTest {

    @Test
    void eachTriggerRunsItsAbilityWithChanceCooldownAndConditions() throws Exception {
        write("mobs/mobs/t6.yml", """
                id: t6_caster
                type: ZOMBIE
                name: Caster
                health: 100
                abilities:
                  command:
                    trigger: TIMER
                    cooldown: 0
                    command: "say %mob% vs %target%"
                    conditions: [{DISTANCE_LESS_THAN: 5}, {RAINING: true}]
                  poison: {trigger: DAMAGED, cooldown: 60}
                  wither: {trigger: DAMAGED, chance: 0}
                  sound: {trigger: DAMAGED, cooldown: 60, sound: entity.zombie.ambient}
                  heal: {trigger: LOW_HEALTH, amount: 50, conditions: ["HEALTH_BELOW:30"]}
                  lightning: {trigger: INTERACT}
                  particle: {trigger: KILL_PLAYER, particle: FLAME}
                  explosion: {trigger: DEATH, power: 1.0}
                """);
        start("paper");
        run("join Steve", "am spawn t6_caster 1 Steve", "tp #1 3 64 0.5", "target #1 Steve");
        // The mob stands 2.5 blocks from Steve, inside DISTANCE_LESS_THAN 5, so only the missing
        // rain keeps the timer command from dispatching until the storm starts.
        lacks(run("tick 30"), "[dispatch]");
        has(run("weather storm", "tick 30"), "[dispatch] say t6_caster vs Steve");

        // Both hits land inside the 60-tick cooldown, so the sound plays once, and wither, with
        // chance 0, never applies.
        String hits = run("damage #1 10 by Steve", "damage #1 10 by Steve", "tick 2");
        assertEquals(1, count(hits, "[world] sound ENTITY_ZOMBIE_AMBIENT"));
        has(run("entities"), "Steve PLAYER at 0.5 64 0.5 health 20/20 effects POISON");
        lacks(out(), "WITHER");
        // 100 - 10 - 10 - 60 leaves 20, which is under HEALTH_BELOW:30, so the heal adds 50 and
        // the mob reads 70/100.
        run("damage #1 60 by Steve", "tick 2");
        has(entity(1), "health 70/100");

        has(run("interact Steve #1", "tick 2"), "[world] lightning at 0.5 64 0.5");
        // The lightning lands on Steve's position, while the death explosion below is at the mob's
        // own position, 3 64 0.5.
        has(run("damage Steve 100 by #1", "tick 2"), "[world] particle FLAME");
        has(run("damage #1 500", "tick 2"), "[world] explosion at 3 64 0.5 power 1");
    }
}
