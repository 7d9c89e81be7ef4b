package org.bralevan.hologram;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;

import org.bralevan.AxoMobs;
import org.bralevan.platform.Platform;
import org.bralevan.util.Keys;
import org.bralevan.util.TaskUtil;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.TextDisplay;
import org.bukkit.persistence.PersistentDataType;

/**
 * Tracks each hologram by a random id. The id maps to the spawned display's entity UUID and to the
 * location used to schedule work on it.
 */
public class TextDisplayHologramProvider implements HologramProvider {

    private final AxoMobs plugin;
    private final Map<UUID, UUID> holograms = new ConcurrentHashMap<>();
    private final Map<UUID, Location> locations = new ConcurrentHashMap<>();

    public TextDisplayHologramProvider(AxoMobs plugin) {
        this.plugin = plugin;
    }

    @Override
    public UUID create(Location location, List<Component> lines) {
        // An id is returned even when nothing can be spawned, so callers always get one back.
        // Later calls with an untracked id do nothing.
        UUID id = UUID.randomUUID();
        if (location == null || location.getWorld() == null) return id;
        // The location is cloned so later changes to the caller's Location cannot move where this
        // hologram is tracked.
        Location safeLocation = location.clone();
        Component text = combineLines(lines);
        // The location is recorded before the spawn task runs, so remove() or removeAll() can
        // cancel a pending spawn.
        locations.put(id, safeLocation);
        TaskUtil.runLocationTask(plugin, safeLocation, () -> {
            // If the id was removed before this task ran, the spawn is skipped.
            if (!locations.containsKey(id) || safeLocation.getWorld() == null) return;
            // The display is set up inside the spawn consumer, so it enters the world already
            // configured.
            TextDisplay display = safeLocation.getWorld().spawn(
                    safeLocation, TextDisplay.class, td -> {
                        Platform.get().text(td, text);
                        td.setBillboard(Display.Billboard.CENTER);
                        // All-zero ARGB makes the background fully transparent.
                        td.setBackgroundColor(Color.fromARGB(0, 0, 0, 0));
                        td.setSeeThrough(true);
                        td.setShadowed(true);
                        td.setAlignment(TextDisplay.TextAlignment.CENTER);
                        // Non-persistent displays are not saved with the chunk, so none are left
                        // over after a restart.
                        td.setPersistent(false);
                        td.getPersistentDataContainer().set(Keys.hologram(),
                                PersistentDataType.BOOLEAN, true);
                    });
            // The entity UUID is stored only after spawning. Until then, update() and teleport()
            // find no entity and do nothing, so a removal or move made meanwhile is applied here.
            holograms.put(id, display.getUniqueId());
            Location current = locations.get(id);
            if (current == null) {
                holograms.remove(id);
                display.remove();
            } else if (current != safeLocation) {
                Platform.get().teleport(display, current);
            }
        });

        return id;
    }

    @Override
    public void update(UUID id, List<Component> lines) {
        UUID entityUuid = holograms.get(id);
        Location location = locations.get(id);
        if (entityUuid == null || location == null || location.getWorld() == null) return;
        Component text = combineLines(lines);
        // The lookup runs on the task for the hologram's location, since that is where the entity
        // lives.
        TaskUtil.runLocationTask(plugin, location, () -> {
            Entity raw = Platform.get().entity(location.getWorld(), entityUuid);
            if (raw instanceof TextDisplay display) {
                Platform.get().text(display, text);
            }
        });
    }

    @Override
    public void remove(UUID id) {
        // Both entries are removed even if no entity was spawned yet, so a pending spawn sees the
        // missing id and stops. The location goes first: a spawn that stores its entity after that
        // removes the display itself, and one that stored it before is found here.
        Location location = locations.remove(id);
        UUID entityUuid = holograms.remove(id);
        if (entityUuid == null || location == null || location.getWorld() == null) return;
        TaskUtil.runLocationTask(plugin, location, () -> {
            Entity raw = Platform.get().entity(location.getWorld(), entityUuid);
            // The entity is found from its location's task and removed on its own entity task.
            if (raw != null) TaskUtil.runEntityTask(plugin, raw, raw::remove);
        });
    }

    @Override
    public void teleport(UUID id, Location destination) {
        if (destination == null || destination.getWorld() == null) return;
        UUID entityUuid = holograms.get(id);
        // The new location is stored first so later update() and remove() calls use the
        // destination. The lookup still uses the old location, because the entity stays there
        // until the teleport runs. An untracked id is left untracked.
        Location oldLocation = locations.replace(id, destination.clone());
        if (entityUuid == null || oldLocation == null || oldLocation.getWorld() == null) return;
        TaskUtil.runLocationTask(plugin, oldLocation, () -> {
            Entity raw = Platform.get().entity(oldLocation.getWorld(), entityUuid);
            if (raw != null) {
                TaskUtil.runEntityTask(plugin, raw, () -> Platform.get().teleport(raw, destination));
            }
        });
    }

    @Override
    public void removeAll() {
        // The keys are copied because remove() changes the map while looping. Using locations also
        // catches holograms whose spawn is still pending.
        for (UUID id : new HashSet<>(locations.keySet())) {
            remove(id);
        }
    }

    @Override
    public boolean isHologramEntity(UUID entityUuid) {
        // This is a linear scan over all tracked entity UUIDs.
        return holograms.containsValue(entityUuid);
    }

    @Override
    public String getName() {
        return "TextDisplay";
    }

    private Component combineLines(List<Component> lines) {
        // For example, [A, B, C] becomes A, newline, B, newline, C. A null or empty list gives an
        // empty component.
        if (lines == null || lines.isEmpty()) return Component.empty();
        Component result = lines.get(0);
        for (int i = 1; i < lines.size(); i++) {
            result = result.append(Component.newline()).append(lines.get(i));
        }
        return result;
    }
}
