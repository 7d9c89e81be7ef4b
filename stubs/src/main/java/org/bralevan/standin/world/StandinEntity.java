// Stand-in server: the base of every entity in the stand-in world (position, names, passengers, data, removal).
package org.bralevan.standin.world;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import net.kyori.adventure.text.Component;
import static org.bralevan.standin.item.StandinItemMeta.LEGACY;
import org.bralevan.standin.StandinEntityScheduler;
import org.bralevan.standin.StandinServer;
import org.bralevan.standin.item.StandinDataContainer;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.damage.DamageSource;
import org.bukkit.damage.DamageType;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

public class StandinEntity implements Entity {

    final EntityType type;
    UUID uuid = UUID.randomUUID();
    StandinWorld world;
    Location location;
    Vector velocity = new Vector();
    int consoleId;
    // Not yet in the world, in the world, unloaded with its chunk, or removed for good.
    boolean added, unloaded, removed;
    boolean persistent = true;
    Component customName;
    boolean customNameVisible;
    final List<StandinEntity> passengers = new ArrayList<>();
    StandinEntity vehicle;
    final StandinDataContainer data = new StandinDataContainer();
    private EntityScheduler scheduler;

    protected StandinEntity(EntityType type) {
        this.type = type;
    }

    /** For the creature classes: the type follows from the class name (Creatures.WitherSkeleton: WITHER_SKELETON). */
    protected StandinEntity() {
        this.type = Creatures.typeOf(getClass());
    }

    /** Console id (#1, #2 … in the order entities joined the world); 0 for players and entities not yet in the world. */
    public int consoleId() { return consoleId; }

    StandinServer server() { return StandinServer.get(); }

    @Override public UUID getUniqueId() { return uuid; }
    @Override public EntityType getType() { return type; }
    @Override public String getName() { return customName != null ? StandinServer.plain(customName) : Types.displayName(type); }
    @Override public Location getLocation() { return location.clone(); }
    @Override public double getY() { return location.getY(); }
    @Override public World getWorld() { return world; }

    /** Moves the entity and its passengers; a vehicle is left. */
    @Override
    public boolean teleport(Location destination) {
        // Passengers here move along with the entity they ride. Bukkit's plain teleport returns
        // false for an entity that is carrying passengers, and only dismounts an entity that is
        // itself riding.
        if (removed || destination == null) return false;
        if (vehicle != null) vehicle.removePassenger(this);
        moveTo(destination);
        return true;
    }

    void moveTo(Location destination) {
        Location old = location;
        location = destination.clone();
        if (location.getWorld() == null) location.setWorld(world);
        for (StandinEntity p : passengers) p.moveTo(riderLocation());
        if (added && world != null && old != null) world.moved(this, old);
    }

    Location riderLocation() { return location.clone().add(0, getHeight(), 0); }

    @Override
    public CompletableFuture<Boolean> teleportAsync(Location destination) {
        // Completes at once with the synchronous result, whereas Paper may complete the future
        // later, after loading the target chunk.
        return CompletableFuture.completedFuture(teleport(destination));
    }

    @Override public void setVelocity(Vector v) { velocity = v.clone(); }

    double getHeight() { return Types.height(type); }

    @Override
    public BoundingBox getBoundingBox() {
        double w = Types.width(type) / 2;
        return new BoundingBox(location.getX() - w, getY(), location.getZ() - w, location.getX() + w, getY() + getHeight(), location.getZ() + w);
    }

    @Override public boolean isValid() { return added && !unloaded && !removed && !isDead(); }
    @Override public boolean isDead() { return removed; }

    /** Takes the entity out of the world for good (EntityRemoveEvent PLUGIN). */
    @Override
    public void remove() {
        if (world != null) world.remove(this, org.bukkit.event.entity.EntityRemoveEvent.Cause.PLUGIN);
        else removed = true;
    }

    @Override public void setPersistent(boolean persistent) { this.persistent = persistent; }
    @Override public PersistentDataContainer getPersistentDataContainer() { return data; }

    @Override public String getCustomName() { return customName == null ? null : LEGACY.serialize(customName); }
    @Override public void setCustomName(String name) { customName = name == null ? null : LEGACY.deserialize(name); }
    @Override public Component customName() { return customName; }
    @Override public void customName(Component name) { customName = name; }
    @Override public boolean isCustomNameVisible() { return customNameVisible; }
    @Override public void setCustomNameVisible(boolean visible) { customNameVisible = visible; }

    @Override public List<Entity> getPassengers() { return new ArrayList<>(passengers); }

    @Override
    public boolean addPassenger(Entity passenger) {
        // Players are refused as passengers here, whereas Bukkit lets a player ride another
        // entity.
        if (!(passenger instanceof StandinEntity p) || p == this || p.removed || removed || p instanceof Player) return false;
        if (p.vehicle == this) return true;
        if (p.vehicle != null) p.vehicle.removePassenger(p);
        p.vehicle = this;
        passengers.add(p);
        p.moveTo(riderLocation());
        return true;
    }

    public boolean removePassenger(Entity passenger) {
        if (!(passenger instanceof StandinEntity p) || p.vehicle != this) return false;
        passengers.remove(p);
        p.vehicle = null;
        return true;
    }

    @Override public Entity getVehicle() { return vehicle; }

    @Override
    public EntityScheduler getScheduler() {
        if (scheduler == null) scheduler = new StandinEntityScheduler(this);
        return scheduler;
    }

    /**
     * Damage as the world deals it: EntityDamageByEntityEvent when something hit, else EntityDamageEvent.
     * Entities without health take no harm; living entities override what follows the event.
     */
    public void damageFrom(double amount, Entity damager) {
        damage(amount, damager, damager == null ? EntityDamageEvent.DamageCause.CUSTOM : EntityDamageEvent.DamageCause.ENTITY_ATTACK);
    }

    /** Fires the damage event; returns it, or null when cancelled or the entity cannot be hurt. */
    EntityDamageEvent damage(double amount, Entity damager, EntityDamageEvent.DamageCause cause) {
        if (!isValid()) return null;
        // A fireball's damage is caused by whoever launched it.
        Entity causing = damager instanceof StandinFireball f && f.shooter != null ? f.shooter : damager;
        DamageType damageType = switch (cause) {
            case BLOCK_EXPLOSION, ENTITY_EXPLOSION -> DamageType.EXPLOSION;
            case LIGHTNING -> DamageType.LIGHTNING_BOLT;
            default -> causing instanceof Player ? DamageType.PLAYER_ATTACK : damager != null ? DamageType.MOB_ATTACK : DamageType.GENERIC;
        };
        DamageSource source = DamageSource.builder(damageType).withCausingEntity(causing).withDirectEntity(damager)
                .withDamageLocation(getLocation()).build();
        EntityDamageEvent event = damager != null
                ? new EntityDamageByEntityEvent(damager, this, cause, source, amount)
                : new EntityDamageEvent(this, cause, source, amount);
        server().callEvent(event);
        return event.isCancelled() ? null : event;
    }

    /** The console's name for the entity: #id, or the player's name. */
    public String label() { return this instanceof Player p ? p.getName() : "#" + consoleId; }

    @Override public String toString() { return label() + " " + type; }
}
