// Stand-in for the AxoHologram plug-in's API (not public): holograms shown as text displays, for the AxoMobs stand-in server.
package com.axohologram.api;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.JoinConfiguration;

import org.bukkit.Location;
import org.bukkit.entity.Display;
import org.bukkit.entity.TextDisplay;

/**
 * Holograms by id. Each is one text display in the world holding all lines; a display that is gone
 * (removed, chunk unloaded) is spawned again on the next change.
 */
public final class AxoHologramAPI {

    private static final class Hologram {
        Location location;
        Component text;
        TextDisplay display;
    }

    private static final Map<UUID, Hologram> HOLOGRAMS = new ConcurrentHashMap<>();

    private AxoHologramAPI() {}

    /** Spawns a hologram at the location and returns its id. */
    public static UUID createHologram(Location location, List<Component> lines) {
        if (location == null || location.getWorld() == null) throw new IllegalArgumentException("location without world");
        Hologram hologram = new Hologram();
        hologram.location = location.clone();
        hologram.text = join(lines);
        UUID id = UUID.randomUUID();
        HOLOGRAMS.put(id, hologram);
        show(hologram);
        return id;
    }

    /** Replaces the lines of a hologram; an unknown id does nothing. */
    public static void setLines(UUID id, List<Component> lines) {
        Hologram hologram = id == null ? null : HOLOGRAMS.get(id);
        if (hologram == null) return;
        hologram.text = join(lines);
        show(hologram);
    }

    /** Moves a hologram; an unknown id does nothing. */
    public static void teleport(UUID id, Location location) {
        Hologram hologram = id == null ? null : HOLOGRAMS.get(id);
        if (hologram == null || location == null || location.getWorld() == null) return;
        hologram.location = location.clone();
        if (hologram.display != null && hologram.display.isValid()) hologram.display.teleport(hologram.location);
        else show(hologram);
    }

    /** Deletes a hologram and its display; an unknown id does nothing. */
    public static void deleteHologram(UUID id) {
        Hologram hologram = id == null ? null : HOLOGRAMS.remove(id);
        if (hologram != null && hologram.display != null) hologram.display.remove();
    }

    /** True when the entity is the display of a live hologram. */
    public static boolean isHologramEntity(UUID entityId) {
        for (Hologram hologram : HOLOGRAMS.values()) {
            if (hologram.display != null && hologram.display.getUniqueId().equals(entityId)) return true;
        }
        return false;
    }

    private static void show(Hologram hologram) {
        if (hologram.display != null && hologram.display.isValid()) {
            hologram.display.text(hologram.text);
            return;
        }
        hologram.display = hologram.location.getWorld().spawn(hologram.location, TextDisplay.class, display -> {
            display.text(hologram.text);
            display.setBillboard(Display.Billboard.CENTER);
            display.setPersistent(false);
        });
    }

    private static Component join(List<Component> lines) {
        if (lines == null || lines.isEmpty()) return Component.empty();
        return Component.join(JoinConfiguration.newlines(), lines);
    }
}
