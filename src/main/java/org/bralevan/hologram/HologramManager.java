/*
 * Thin front over one HologramProvider fixed at construction. Each method forwards to the matching
 * provider call, adding null checks so callers may pass an id they never received.
 */
package org.bralevan.hologram;

import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;

/**
 * Entry point for generator holograms. It hands every call to the provider chosen on enable
 * (AxoHologram or the built-in text displays).
 */
public class HologramManager {

    private final HologramProvider provider;

    public HologramManager(HologramProvider provider) {
        this.provider = provider;
    }

    public UUID createHologram(Location location, List<Component> lines) {
        return provider.create(location, lines);
    }

    public void updateHologram(UUID id, List<Component> lines) {
        // A null id (no hologram created yet) is ignored.
        if (id != null) provider.update(id, lines);
    }

    public void removeHologram(UUID id) {
        if (id != null) provider.remove(id);
    }

    /**
     * Used on chunk load: a tagged hologram entity that no provider knows is a leftover.
     */
    public boolean isRegisteredHologramEntity(UUID entityUuid) {
        // A null UUID gives false without reaching the provider.
        return entityUuid != null && provider.isHologramEntity(entityUuid);
    }

    /**
     * Removes every hologram; called on disable.
     */
    public void cleanup() {
        // Goes through removeAll, which the interface limits to holograms this provider created.
        provider.removeAll();
    }
}
