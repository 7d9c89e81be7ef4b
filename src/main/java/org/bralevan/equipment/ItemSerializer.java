package org.bralevan.equipment;

import org.bralevan.platform.Platform;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;

/**
 * Utility class for serializing and deserializing ItemStacks to/from YAML configurations.
 * Supports both base64 encoded item data and simple material-based items.
 */
public class ItemSerializer {
    
    /**
     * Serializes an ItemStack to a YAML configuration section.
     * 
     * @param section   The configuration section to write to
     * @param path      The path within the section
     * @param item      The ItemStack to serialize
     */
    public static void serialize(ConfigurationSection section, String path, ItemStack item) {
        // Nothing is written for null arguments or AIR.
        if (section == null || path == null || item == null || item.getType() == Material.AIR) {
            return;
        }
        
        String b64 = toBase64(item);
        // Clears the old value first so keys from an earlier format do not remain beside the new
        // ones.
        section.set(path, null);
        section.set(path + ".material", item.getType().name());
        section.set(path + ".base64", b64);
    }
    
    /**
     * Deserializes an ItemStack from a YAML configuration section.
     * 
     * @param section   The configuration section to read from
     * @param path      The path within the section
     * @return The deserialized ItemStack, or null if not found or invalid
     */
    public static ItemStack deserialize(ConfigurationSection section, String path) {
        if (section == null || path == null) return null;
        
        if (section.isConfigurationSection(path)) {
             return deserialize(section.getConfigurationSection(path));
        }
        
        // Handle simple string format: "path: IRON_SWORD" or a base64 string
        if (section.isString(path)) {
            String str = section.getString(path);
            // The material name is tried before base64, so a string that matches a material is
            // never decoded as base64.
            ItemStack fromMat = fromMaterial(str);
            if (fromMat != null) return fromMat;
            
            ItemStack fromB64 = fromBase64(str);
            if (fromB64 != null) return fromB64;
        }
        
        // Fall back to Bukkit's own ItemStack serialization
        try {
            // getItemStack gives null when the value is not an item. Exceptions also give null.
            return section.getItemStack(path);
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Deserializes an ItemStack directly from a ConfigurationSection.
     * 
     * @param section   The configuration section containing item data
     * @return The deserialized ItemStack, or null if invalid
     */
    public static ItemStack deserialize(ConfigurationSection section) {
        if (section == null) {
            return null;
        }
        
        // An unreadable base64 value throws instead of falling back to material, so a saved item
        // is never silently downgraded.
        if (section.contains("base64")) {
            ItemStack item = fromBase64(section.getString("base64"));
            if (item != null) return item;
            throw new IllegalArgumentException("Invalid serialized ItemStack; refusing to replace it with a plain material");
        }

        // An unknown material falls through to Bukkit deserialization.
        if (section.contains("material")) {
            ItemStack item = fromMaterial(section.getString("material"));
            if (item != null) return item;
        }

        // Shallow values are tried first, then deep values as a second attempt.
        try {
            ItemStack item = ItemStack.deserialize(section.getValues(false));
            if (item != null) return item;
        } catch (Exception ignored) {}
        
        try {
            ItemStack item = ItemStack.deserialize(section.getValues(true));
            if (item != null) return item;
        } catch (Exception ignored) {
             // A failure in the second attempt returns null rather than throwing.
             return null;
        }
        
        return null;
    }
    
    /**
     * Converts an ItemStack to a Base64 encoded string.
     * Used for persisting complete item data in configurations.
     * 
     * @param item      The item to serialize
     * @return Base64 string, or null for a null or air item
     */
    public static String toBase64(ItemStack item) {
        // Returns null for null or AIR, so callers must handle a missing value.
        if (item == null || item.getType() == Material.AIR) return null;
        try {
            return Platform.get().serializeItem(item);
        } catch (Exception e) {
            // Failures are rethrown so callers fail instead of saving an incomplete item.
            throw new IllegalStateException("Could not serialize complete ItemStack", e);
        }
    }
    
    /**
     * Converts a Base64 string back to an ItemStack.
     * 
     * @param base64    The Base64 encoded string
     * @return The deserialized ItemStack, or null if input is invalid
     */
    public static ItemStack fromBase64(String base64) {
        if (base64 == null || base64.isBlank()) return null;
        try {
            // Any decoding failure yields null.
            return Platform.get().deserializeItem(base64);
        } catch (Exception e) {
            return null;
        }
    }
    
    public static ItemStack fromMaterial(String materialName) {
        if (materialName == null || materialName.isBlank()) return null;
        try {
            Material mat = Material.matchMaterial(materialName);
            // Only item materials other than air are accepted. Other names, and names
            // matchMaterial rejects, give null.
            if (mat != null && mat.isItem() && !mat.isAir()) {
                return new ItemStack(mat);
            }
        } catch (IllegalArgumentException ignored) {
        }
        return null;
    }
}
