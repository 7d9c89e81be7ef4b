// Stand-in for the Bukkit API: DamageType, for the AxoMobs stand-in server.
package org.bukkit.damage;

import java.util.Locale;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public enum DamageType implements Keyed {
    GENERIC, GENERIC_KILL, MOB_ATTACK, PLAYER_ATTACK, ARROW, EXPLOSION, PLAYER_EXPLOSION, FIREBALL, MAGIC, INDIRECT_MAGIC,
    WITHER, LIGHTNING_BOLT, FALL, IN_FIRE, LAVA, DROWN, OUT_OF_WORLD;

    @Override
    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }
}
