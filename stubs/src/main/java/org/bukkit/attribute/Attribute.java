// Stand-in for the Bukkit API: Attribute, for the AxoMobs stand-in server.
package org.bukkit.attribute;

import java.util.Locale;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/**
 * Lists only some of the attributes Bukkit defines.
 */
public enum Attribute implements Keyed {
    MAX_HEALTH, ATTACK_DAMAGE, ATTACK_SPEED, ATTACK_KNOCKBACK, MOVEMENT_SPEED, FLYING_SPEED,
    ARMOR, ARMOR_TOUGHNESS, FOLLOW_RANGE, KNOCKBACK_RESISTANCE, LUCK, MAX_ABSORPTION,
    SCALE, STEP_HEIGHT, GRAVITY, SAFE_FALL_DISTANCE, FALL_DAMAGE_MULTIPLIER, JUMP_STRENGTH,
    SPAWN_REINFORCEMENTS;

    @Override
    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }
}
