// Stand-in for the Bukkit API: World, for the AxoMobs stand-in server.
package org.bukkit;

import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public interface World {
    /**
     * Only NORMAL and NETHER exist here; Bukkit's Environment also has THE_END and CUSTOM.
     */
    enum Environment { NORMAL, NETHER }

    String getName();

    UUID getUID();

    Environment getEnvironment();

    int getMinHeight();

    Location getSpawnLocation();

    long getTime();

    void setTime(long time);

    boolean hasStorm();

    void setStorm(boolean storm);

    Block getBlockAt(int x, int y, int z);

    int getHighestBlockYAt(int x, int z);

    Chunk getChunkAt(int x, int z);

    boolean isChunkLoaded(int x, int z);

    Chunk[] getLoadedChunks();

    Entity getEntity(UUID uuid);

    <T extends Entity> T spawn(Location location, Class<T> type, Consumer<? super T> function);

    Item dropItemNaturally(Location location, ItemStack item);

    void playSound(Location location, Sound sound, float volume, float pitch);

    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ);

    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra);

    <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, T data);

    Entity strikeLightning(Location location);

    boolean createExplosion(Location location, float power, boolean setFire, boolean breakBlocks);

    RayTraceResult rayTrace(Location start, Vector direction, double maxDistance, FluidCollisionMode fluidCollisionMode,
                            boolean ignorePassableBlocks, double raySize, Predicate<? super Entity> filter);
}
