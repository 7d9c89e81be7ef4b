/*
 * Converts between a Bukkit Location and a flat section of world name, coordinates and rotation.
 * fromConfig and toConfig use the same keys, so a written section reads back as the same location
 * while its world is loaded.
 */
package org.bralevan.util;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;

/**
 * Reads and writes a location as world, x, y, z, yaw and pitch keys.
 */
public final class LocationUtil {

    private LocationUtil() {}

    /**
     * Returns null when the section has no world name. A world that is not loaded gives a
     * location with a null world, which the generator manager reports as invalid.
     */
    public static Location fromConfig(ConfigurationSection section) {
        if (section == null) return null;
        String worldName = section.getString("world");
        if (worldName == null || worldName.isBlank()) return null;
        // Bukkit.getWorld returns null for an unloaded or unknown world name.
        World world = Bukkit.getWorld(worldName);
        // Missing coordinate keys read as 0.0, and the rotation values are narrowed from double to
        // float.
        return new Location(world,
                section.getDouble("x"),
                section.getDouble("y"),
                section.getDouble("z"),
                (float) section.getDouble("yaw", 0.0),
                (float) section.getDouble("pitch", 0.0));
    }

    /**
     * Writes nothing for a null location, so an unplaced generator keeps an empty section.
     */
    public static void toConfig(ConfigurationSection section, Location location) {
        if (section == null || location == null) return;
        // A world-less location writes no world key, so fromConfig reads the section back as null.
        section.set("world", location.getWorld() != null ? location.getWorld().getName() : null);
        section.set("x", location.getX());
        section.set("y", location.getY());
        section.set("z", location.getZ());
        // Yaw and pitch are widened to double to match how fromConfig reads them.
        section.set("yaw", (double) location.getYaw());
        section.set("pitch", (double) location.getPitch());
    }
}
