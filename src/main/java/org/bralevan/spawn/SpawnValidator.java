/*
 * Accepts a spawn spot only when the block below is solid and the feet and head blocks are neither
 * solid nor liquid, giving a two-block standing space.
 */
package org.bralevan.spawn;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

public class SpawnValidator {

    public static boolean isValidSpawnLocation(Location loc) {
        if (loc == null || loc.getWorld() == null) return false;

        Block feet = loc.getBlock();
        Block floor = feet.getRelative(BlockFace.DOWN);
        Block head = feet.getRelative(BlockFace.UP);

        if (!floor.getType().isSolid()) return false;
        if (feet.getType().isSolid()) return false;
        if (head.getType().isSolid()) return false;
        if (feet.isLiquid() || floor.isLiquid() || head.isLiquid()) return false;

        return true;
    }

}
