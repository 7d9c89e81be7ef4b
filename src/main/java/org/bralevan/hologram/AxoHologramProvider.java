/*
 * HologramProvider backed by the AxoHologram API, which remembers the ids it created in a
 * concurrent set. update, teleport and remove act only on ids in that set, so foreign ids and ids
 * handed out for a missing world are ignored. removeAll walks a snapshot of the set through
 * remove, so each hologram is deleted once.
 */
package org.bralevan.hologram;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.axohologram.api.AxoHologramAPI;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;

/**
 * Holograms through the AxoHologram plugin. Its API is called directly, so this provider is only
 * used off Folia, where every call already runs on the main thread.
 */
public class AxoHologramProvider implements HologramProvider {

    /**
     * Ids of the holograms created here, so removeAll only deletes this plugin's holograms.
     */
    private final Set<UUID> holograms = ConcurrentHashMap.newKeySet();

    @Override
    public UUID create(Location location, List<Component> lines) {
        // As with the built-in provider, an id comes back even when nothing can be shown; later
        // calls with it do nothing.
        if (location == null || location.getWorld() == null) return UUID.randomUUID();
        // The location is cloned, so the caller may change its own object afterwards without
        // moving the hologram.
        UUID id = AxoHologramAPI.createHologram(location.clone(), lines);
        holograms.add(id);
        return id;
    }

    @Override
    public void update(UUID id, List<Component> lines) {
        if (holograms.contains(id)) AxoHologramAPI.setLines(id, lines);
    }

    @Override
    public void remove(UUID id) {
        // Set.remove returns true only for a tracked id, so removing the same id a second time
        // does not call delete again.
        if (holograms.remove(id)) AxoHologramAPI.deleteHologram(id);
    }

    @Override
    public void teleport(UUID id, Location destination) {
        if (destination == null || destination.getWorld() == null) return;
        // The destination is cloned for the same reason as in create.
        if (holograms.contains(id)) AxoHologramAPI.teleport(id, destination.clone());
    }

    @Override
    public void removeAll() {
        // Copied because remove() changes the set while looping.
        for (UUID id : new HashSet<>(holograms)) {
            remove(id);
        }
    }

    @Override
    public boolean isHologramEntity(UUID entityUuid) {
        // Answered by the API alone; the local id set is not consulted.
        return AxoHologramAPI.isHologramEntity(entityUuid);
    }

    @Override
    public String getName() {
        return "AxoHologram";
    }
}
