/*
 * Tests MobDefinition.fromConfig on YAML text without a server. It checks which id and type values
 * give null, which out-of-range numbers throw, and how attributes, level-scaling keys and defaults
 * are read.
 */
package org.bralevan.mob;

import static org.bralevan.StandinTest.yaml;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.attribute.Attribute;
import org.bukkit.entity.EntityType;
import org.junit.jupiter.api.Test;

class MobDefinitionTest {

    private static MobDefinition def(String text) {
        return MobDefinition.fromConfig(yaml(text), Logger.getAnonymousLogger());
    }

    @Test
    void missingOrUnusableIdOrTypeGivesNull() {
        assertNull(def("type: ZOMBIE"));
        assertNull(def("id: a"));
        // Unknown names and non-mob types such as arrow and player give null, while type names are
        // matched without regard to case.
        assertNull(def("id: a\ntype: DRAGONFLY"));
        assertNull(def("id: a\ntype: ARROW"));
        assertNull(def("id: a\ntype: player"));
        assertEquals(EntityType.HUSK, def("id: a\ntype: husk").getType());
        Locale locale = Locale.getDefault();
        // Under Turkish rules "pig".toUpperCase() yields a dotted capital I, so this checks that
        // the type lookup does not depend on the default locale.
        Locale.setDefault(Locale.forLanguageTag("tr-TR"));
        try {
            assertEquals(EntityType.PIG, def("id: a\ntype: pig").getType());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    void outOfRangeNumbersThrow() {
        // Health and attribute max-health must be above 0, and damage and armor may not be
        // negative. Speed must be finite, chance within 0 to 100, and scaling factors above 0. The
        // level min must be at least 1 and not above max.
        for (String bad : List.of("spawn-chance: 100.5", "spawn-chance: -1", "spawn-chance: .nan", "health: 0",
                "damage: -1", "speed: .inf", "attributes: {max-health: 0}", "attributes: {MAX_HEALTH: 0}",
                "attributes: {armor: -0.5}", "level: {scaling: {health: 0}}", "level: {scaling: {damage: -1.5}}",
                "level: {min: 0, max: 5}", "level: {min: 5, max: 2}")) {
            assertThrows(IllegalArgumentException.class, () -> def("id: a\ntype: ZOMBIE\n" + bad), bad);
        }
    }

    @Test
    void readsAttributesScalingAndDefaults() {
        MobDefinition def = def("""
                id: a
                type: ZOMBIE
                health: 20
                damage: 0
                spawn-chance: 100
                leash: {distance: 12, action: PULL}
                leash-distance: 30
                attributes: {Max-Health: 35, luck: 3, follow_range: 16}
                level: {scaling: {MAX_HEALTH: 1.3, Attack_Damage: 1.1}}
                """);
        // Attribute keys ignore case, dashes and underscores, and attributes max-health 35 wins
        // over health 20. Damage 0 is kept as ATTACK_DAMAGE 0.0.
        assertEquals(Map.of(Attribute.MAX_HEALTH, 35.0, Attribute.ATTACK_DAMAGE, 0.0, Attribute.FOLLOW_RANGE, 16.0),
                def.getBaseAttributes());
        // Scaling keys are stored lower-case with dashes, whatever spelling the file used.
        assertEquals(Map.of("max-health", 1.3, "attack-damage", 1.1), def.getLevelScaling());
        // The name defaults to the id and boss to false. The top-level leash-distance of 30 wins
        // over leash.distance 12, while the action comes from the leash section.
        assertEquals(List.of("a", false, 100.0, 30.0, "PULL"),
                List.of(def.getName(), def.isBoss(), def.getSpawnChance(), def.getLeashDistance(), def.getLeashAction()));
    }
}
