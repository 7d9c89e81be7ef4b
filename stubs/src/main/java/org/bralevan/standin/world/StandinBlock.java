// Stand-in server: a block position in the stand-in world; its type lives in the world.
package org.bralevan.standin.world;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

record StandinBlock(StandinWorld world, int x, int y, int z) implements Block {
    @Override public Material getType() { return world.typeAt(x, y, z); }
    @Override public int getX() { return x; }
    @Override public int getY() { return y; }
    @Override public int getZ() { return z; }
    @Override public Location getLocation() { return new Location(world, x, y, z); }
    @Override public Block getRelative(BlockFace face) { return getRelative(face.getModX(), face.getModY(), face.getModZ()); }
    public Block getRelative(int dx, int dy, int dz) { return new StandinBlock(world, x + dx, y + dy, z + dz); }
    @Override public boolean isLiquid() { return getType() == Material.WATER || getType() == Material.LAVA; }
    /**
     * Always PLAINS in this stub, whereas Bukkit reports the biome the world holds at this block.
     */
    @Override public Biome getBiome() { return Biome.PLAINS; }
    @Override public String toString() { return getType() + " at " + x + " " + y + " " + z; }
}
