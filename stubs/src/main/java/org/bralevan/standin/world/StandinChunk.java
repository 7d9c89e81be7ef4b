// Stand-in server: a chunk of the stand-in world (16 x 16 columns).
package org.bralevan.standin.world;

import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.entity.Entity;

record StandinChunk(StandinWorld world, int x, int z) implements Chunk {
    @Override public int getX() { return x; }
    @Override public int getZ() { return z; }
    @Override public World getWorld() { return world; }
    @Override public Entity[] getEntities() { return world.inChunk(x, z).toArray(new Entity[0]); }
}
