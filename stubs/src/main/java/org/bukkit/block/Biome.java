// Stand-in for the Bukkit API: Biome, for the AxoMobs stand-in server.
package org.bukkit.block;

import java.util.Locale;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/**
 * Lists only some of Bukkit's biomes; CUSTOM and several others are absent.
 */
public enum Biome implements Keyed {
    PLAINS, SUNFLOWER_PLAINS, FOREST, FLOWER_FOREST, BIRCH_FOREST, DARK_FOREST, TAIGA, SNOWY_TAIGA,
    SNOWY_PLAINS, ICE_SPIKES, DESERT, SAVANNA, BADLANDS, JUNGLE, SWAMP, MANGROVE_SWAMP,
    MEADOW, CHERRY_GROVE, GROVE, SNOWY_SLOPES, JAGGED_PEAKS, STONY_PEAKS, WINDSWEPT_HILLS, BEACH,
    RIVER, FROZEN_RIVER, OCEAN, DEEP_OCEAN, WARM_OCEAN, COLD_OCEAN, FROZEN_OCEAN, MUSHROOM_FIELDS,
    DRIPSTONE_CAVES, LUSH_CAVES, DEEP_DARK, NETHER_WASTES, SOUL_SAND_VALLEY, CRIMSON_FOREST, WARPED_FOREST, BASALT_DELTAS,
    THE_END, END_HIGHLANDS, THE_VOID;

    @Override
    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }
}
