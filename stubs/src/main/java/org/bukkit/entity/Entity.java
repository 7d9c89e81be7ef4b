// Stand-in for the Bukkit API: Entity, for the AxoMobs stand-in server.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataHolder;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

/**
 * Extends only PersistentDataHolder in this stub, unlike Bukkit's Entity, which also extends
 * CommandSender, Nameable and Metadatable.
 */
public interface Entity extends PersistentDataHolder {
    UUID getUniqueId();

    EntityType getType();

    String getName();

    Location getLocation();

    double getY();

    World getWorld();

    boolean teleport(Location location);

    CompletableFuture<Boolean> teleportAsync(Location location);

    void setVelocity(Vector velocity);

    BoundingBox getBoundingBox();

    boolean isValid();

    boolean isDead();

    void remove();

    void setPersistent(boolean persistent);

    @Override
    PersistentDataContainer getPersistentDataContainer();

    String getCustomName();

    void setCustomName(String name);

    Component customName();

    void customName(Component name);

    boolean isCustomNameVisible();

    void setCustomNameVisible(boolean visible);

    List<Entity> getPassengers();

    boolean addPassenger(Entity passenger);

    Entity getVehicle();

    EntityScheduler getScheduler();
}
