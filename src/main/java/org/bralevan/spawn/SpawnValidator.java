package org.bralevan.spawn;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

public class SpawnValidator {

    /**
     * Needs a solid floor and non-solid feet and head blocks. Liquid in any of the three fails; a
     * null location or world also fails.
     */
    public static boolean isValidSpawnLocation(Location loc) {
        if (loc == null || loc.getWorld() == null) return false;

        Block ground = loc.getBlock();
        Block below = ground.getRelative(BlockFace.DOWN);
        Block above = ground.getRelative(BlockFace.UP);

        if (!below.getType().isSolid()) return false;
        if (ground.getType().isSolid()) return false;
        if (above.getType().isSolid()) return false;
        // Liquids are not solid, so this separate check is needed to reject water.
        if (ground.isLiquid() || below.isLiquid() || above.isLiquid()) return false;

        return true;
    }

}
