// Stand-in for the Bukkit API: Chunk, for the AxoMobs stand-in server.
package org.bukkit;

import org.bukkit.entity.Entity;

public interface Chunk {
    int getX();

    int getZ();

    World getWorld();

    Entity[] getEntities();
}
