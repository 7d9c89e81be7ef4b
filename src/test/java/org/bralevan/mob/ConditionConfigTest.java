/*
 * Tests conditions. fromList turns a YAML list of single-key maps, "key: value" strings and bare
 * strings into trimmed, upper-cased conditions. Each condition is then tested against a mob
 * instance, its live entity and an optional target. Health reads the instance's recorded percent,
 * while biome and distance read the entity's location. Time and weather are checked through a
 * spawned mob whose abilities show up in the server output.
 */
package org.bralevan.mob;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bralevan.StandinTest;
import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;
import org.junit.jupiter.api.Test;

class ConditionConfigTest extends StandinTest {

    private LivingEntity spawn(EntityType type, double x, double z) {
        return (LivingEntity) server.world().spawnCreature(type, new Location(server.world(), x, 64, z), SpawnReason.CUSTOM);
    }

    private static boolean test(String type, String value, MobInstance mob, LivingEntity target) {
        return new ConditionConfig(type, value).test(mob, target);
    }

    @Test
    void listItemsBecomeTrimmedConditions() {
        Map<String, Object> withNull = new HashMap<>();
        withNull.put("BIOME", null);
        withNull.put("time", " night ");
        // The null BIOME value, the number 5 and the null item are dropped. A bare string means
        // true, and "biome:minecraft:plains" is split at its first colon only.
        List<ConditionConfig> list = ConditionConfig.fromList(Arrays.asList(withNull, " raining ", "biome:minecraft:plains", 5, null));
        assertEquals(List.of("TIME=night", "RAINING=true", "BIOME=minecraft:plains"),
                list.stream().map(c -> c.getType() + "=" + c.getValue()).toList());
        // A null list gives an empty list, not null.
        assertEquals(List.of(), ConditionConfig.fromList(null));
    }

    @Test
    void healthBiomeAndDistanceAgainstTheMobsEntity() throws Exception {
        start("paper", List.of(), "config.yml", "vanilla-mobs-leveling: {enabled: false}\n");
        // These checks need no definition; the instance is bound to a zombie standing at 0.5, 0.5.
        MobInstance mob = new MobInstance(null, spawn(EntityType.ZOMBIE, 0.5, 0.5).getUniqueId(), 1);
        LivingEntity target = spawn(EntityType.PIG, 3.5, 4.5);
        mob.updateHealth(30, 100);
        // The bound is inclusive, so 30% passes HEALTH_BELOW 30 and fails 29.9; the type name is
        // matched without regard to case.
        assertTrue(test("health_below", "30", mob, null));
        assertFalse(test("HEALTH_BELOW", "29.9", mob, null));
        // HEALTHBELOW must be read as a health check, because unknown types pass (see
        // SOMETHING_NEW below). NaN, negative and non-numeric limits all fail.
        assertFalse(test("HEALTHBELOW", "NaN", mob, null));
        assertFalse(test("HEALTH_BELOW", "-1", mob, null));
        assertFalse(test("HEALTH_BELOW", "half", mob, null));

        // Biome names ignore blanks, case and a minecraft: prefix; the zombie stands in plains.
        assertTrue(test("BIOME", " PLAINS ", mob, null));
        assertTrue(test("BIOME", "minecraft:plains", mob, null));
        assertFalse(test("BIOME", "desert", mob, null));

        // The pig lies 3 by 4 blocks from the zombie, a distance of 5, so "less than 5" passes
        // (inclusive) while 4.9 fails. DISTANCE_BELOW is an accepted spelling, since it gives
        // false where an unknown type would pass.
        assertTrue(test("DISTANCE_LESS_THAN", "5", mob, target));
        assertFalse(test("DISTANCE_BELOW", "4.9", mob, target));
        // A missing target or a negative limit fails.
        assertFalse(test("DISTANCE_LESS_THAN", "10", mob, null));
        assertFalse(test("DISTANCE_LESS_THAN", "-10", mob, target));

        // An unknown type passes while the instance's entity exists. It fails for an id that
        // matches no entity, and for a null mob.
        assertTrue(test("SOMETHING_NEW", "x", mob, null));
        assertFalse(test("SOMETHING_NEW", "x", new MobInstance(null, UUID.randomUUID(), 1), null));
        assertFalse(test("SOMETHING_NEW", "x", null, null));
    }

    @Test
    void timeAndWeatherComeFromTheWorldSnapshot() throws Exception {
        // "RAINING: yes" counts as raining, and TIME is matched without regard to case, as in
        // NIGHT and day.
        start("paper", List.of(), "config.yml", "vanilla-mobs-leveling: {enabled: false}\n", "mobs/mobs/w.yml", """
                id: w
                type: ZOMBIE
                abilities:
                  sound: {cooldown: 0, sound: entity.zombie.ambient, conditions: [TIME: NIGHT]}
                  particle: {cooldown: 0, particle: flame, conditions: ["RAINING: yes"]}
                  lightning: {cooldown: 0, conditions: [{TIME: day}, {RAINING: false}]}
                """);
        // World time moves on with every tick, and conditions read the once-a-second snapshot.
        run("time 6000", "join Steve", "as Steve axomobs spawn w 1");
        String day = run("tick 40");
        lacks(day, "sound ", "particle ");
        has(day, "lightning at");
        // The 25 ticks let the snapshot pick up the new time and weather before the 20 ticks whose
        // output is checked.
        run("time 18000", "weather storm", "tick 25");
        String night = run("tick 20");
        has(night, "sound ", "particle ");
        lacks(night, "lightning at");
        // Around 23500 TIME day holds and NIGHT does not, and RAINING yes fails once the weather
        // is clear.
        run("time 23500", "weather clear", "tick 25");
        String morning = run("tick 20");
        lacks(morning, "sound ", "particle ");
        has(morning, "lightning at");
    }
}
