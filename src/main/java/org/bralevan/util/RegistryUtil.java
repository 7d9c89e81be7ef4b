/*
 * Turns configuration text into Bukkit values: resolveSound tries several spellings of a sound
 * name in turn and returns the first hit or null, parseItemMaterial maps a name to a material that
 * can be held as an item or else returns the caller's fallback, and keyOf reads a key without
 * failing on null.
 */
package org.bralevan.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.Sound;

public final class RegistryUtil {

    private RegistryUtil() {}

    public static Sound resolveSound(String raw) {
        if (raw == null || raw.isBlank()) return null;
        String trimmed = raw.trim();

        // First try the text as a namespaced key, lower-cased, so
        // "minecraft:entity.player.levelup" and "entity.player.levelup" both work; registry
        // lookups are skipped when no server is running.
        NamespacedKey direct = NamespacedKey.fromString(trimmed.toLowerCase(Locale.ROOT));
        if (direct != null && Bukkit.getServer() != null) {
            Sound byKey = Registry.SOUNDS.get(direct);
            if (byKey != null) return byKey;
        }

        if (trimmed.indexOf(':') < 0 && trimmed.indexOf('.') < 0) {
            // A plain name such as "entity-player-levelup" becomes "ENTITY_PLAYER_LEVELUP" and is
            // read as a public static Sound field.
            String enumName = trimmed.toUpperCase(Locale.ROOT).replace('-', '_');
            try {
                Field field = Sound.class.getField(enumName);
                if (Modifier.isStatic(field.getModifiers())
                        && Sound.class.isAssignableFrom(field.getType())) {
                    return (Sound) field.get(null);
                }
            } catch (NoSuchFieldException | IllegalAccessException | LinkageError ignored) {
                // Without such a field the registry lookup below is tried.
            }
        }

        if (Bukkit.getServer() != null) {
            Sound byMatch = Registry.SOUNDS.match(trimmed);
            if (byMatch != null) return byMatch;

            // Last try: an underscore name such as "ENTITY_PLAYER_LEVELUP" becomes the key
            // "entity.player.levelup"; a miss here returns null.
            if (trimmed.indexOf(':') < 0 && trimmed.indexOf('.') < 0 && trimmed.indexOf('_') >= 0) {
                NamespacedKey legacyKey = NamespacedKey.fromString(
                        trimmed.toLowerCase(Locale.ROOT).replace('_', '.'));
                if (legacyKey != null) {
                    return Registry.SOUNDS.get(legacyKey);
                }
            }
        }

        return null;
    }

    public static NamespacedKey keyOf(Keyed value) {
        return value == null ? null : value.getKey();
    }

    public static Material parseItemMaterial(String name, Material fallback) {
        if (name == null || name.isBlank()) return fallback;
        try {
            // Unknown names throw IllegalArgumentException and end in the fallback below.
            Material mat = Material.valueOf(name.trim().toUpperCase(Locale.ROOT));
            if (mat == Material.AIR || mat == Material.CAVE_AIR || mat == Material.VOID_AIR
                    || mat.name().startsWith("LEGACY_")) {
                return fallback;
            }
            try {
                return mat.isAir() || !mat.isItem() ? fallback : mat;
            } catch (RuntimeException | LinkageError ignored) {
                // Where the check cannot run (under a mock, for example), the material counts as valid.
            }
            // Reached only when the item check above threw.
            return mat;
        } catch (IllegalArgumentException ignored) {
            return fallback;
        }
    }
}
