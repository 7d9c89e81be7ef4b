// Stand-in for the Bukkit API: Block, for the AxoMobs stand-in server.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface Block {
    Material getType();

    int getX();

    int getY();

    int getZ();

    Location getLocation();

    Block getRelative(BlockFace face);

    boolean isLiquid();

    Biome getBiome();
}
