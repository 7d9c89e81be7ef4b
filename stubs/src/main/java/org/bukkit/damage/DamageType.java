// Stand-in for the Bukkit API: DamageType, for the AxoMobs stand-in server.
package org.bukkit.damage;

import java.util.Locale;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public enum DamageType implements Keyed {
    GENERIC, MOB_ATTACK, PLAYER_ATTACK, EXPLOSION, LIGHTNING_BOLT;

    @Override
    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }
}
