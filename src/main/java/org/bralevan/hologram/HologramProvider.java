/*
 * Contract for each hologram backend. create hands out a UUID handle, and update, remove and
 * teleport take that handle back; HologramManager forwards to one implementation.
 */
package org.bralevan.hologram;

import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;

/**
 * A way of showing holograms. Each hologram is known by the id create returns; calls with an
 * unknown id do nothing.
 */
public interface HologramProvider {

    /**
     * Shows the lines at the location and returns the new hologram's id.
     */
    UUID create(Location location, List<Component> lines);

    void update(UUID id, List<Component> lines);

    void remove(UUID id);

    void teleport(UUID id, Location destination);

    /**
     * Removes every hologram this provider created.
     */
    void removeAll();

    /**
     * Whether the entity with this UUID shows one of this provider's holograms.
     */
    boolean isHologramEntity(UUID entityUuid);

    /**
     * Short backend name, such as "AxoHologram" from AxoHologramProvider.
     */
    String getName();
}
