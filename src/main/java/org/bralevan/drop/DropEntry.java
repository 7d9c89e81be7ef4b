/*
 * Holds one reward of a drop table: an optional item, either a saved ItemStack or a provider
 * source plus id, together with an amount range, a percentage chance, an optional console command
 * and an experience amount. Instances are immutable. The constructor validates ranges and clones
 * the item, and getItem clones again so callers can't change the stored stack. fromMap accepts
 * several config shapes and toMap writes back the nested item-map shape. withSettings builds an
 * adjusted copy that keeps the snapshot flag.
 */
package org.bralevan.drop;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bralevan.equipment.ItemSerializer;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;

/**
 * Represents a single drop entry with item, amount range, and chance.
 * Supports serialization to/from configuration.
 */
public class DropEntry {

    /**
     * Upper bound on maxAmount, enforced by the constructor; because DropProcessor splits amounts
     * into stacks, this also caps how many stacks one roll can produce.
     */
    public static final int MAX_AMOUNT = 4096;

    private final ItemStack item;
    private final String itemSource;
    private final String itemId;
    private final String command;
    private final int minAmount;
    private final int maxAmount;
    private final int experience;
    private final double chance;
    /**
     * True when the item should be dropped as saved rather than re-resolved from its provider;
     * forced false whenever the stored item is null.
     */
    private final boolean itemSnapshot;
    
    /**
     * Creates a new drop entry.
     * 
     * @param item The item stack
     * @param minAmount Minimum amount to drop
     * @param maxAmount Maximum amount to drop
     * @param chance Drop chance (0-100)
     */
    public DropEntry(ItemStack item, String itemSource, String itemId,
            int minAmount, int maxAmount, double chance, String command, int experience) {
        // The snapshot flag defaults to true whenever a stack is passed, so entries built in code
        // with a concrete item are never re-resolved through a provider.
        this(item, itemSource, itemId, minAmount, maxAmount, chance, command, experience,
                item != null);
    }

    /**
     * Checks amounts, then chance, then experience, and throws IllegalArgumentException before any
     * field is set; for example min 3 with max 2 fails, while min 0 with max 0 passes and drops no
     * item.
     */
    private DropEntry(ItemStack item, String itemSource, String itemId,
            int minAmount, int maxAmount, double chance, String command, int experience,
            boolean itemSnapshot) {
        if (minAmount < 0 || maxAmount < minAmount || maxAmount > MAX_AMOUNT) {
            throw new IllegalArgumentException("Drop amount must satisfy 0 <= min <= max <= " + MAX_AMOUNT);
        }
        if (!Double.isFinite(chance) || chance < 0 || chance > 100) {
            throw new IllegalArgumentException("Drop chance must be finite and between 0 and 100");
        }
        if (experience < 0) throw new IllegalArgumentException("Drop experience cannot be negative");
        // AIR is normalized to null so later code only checks for null; the clone detaches the
        // entry from the caller's stack.
        this.item = item == null || item.getType() == Material.AIR ? null : item.clone();
        this.itemSource = itemSource;
        this.itemId = itemId;
        this.minAmount = minAmount;
        this.maxAmount = maxAmount;
        this.chance = chance;
        this.command = command;
        this.experience = experience;
        // Recomputed against the normalized item, so a null or AIR item never reports a snapshot
        // even if one was requested.
        this.itemSnapshot = itemSnapshot && this.item != null;
    }
    
    public ItemStack getItem() {
        return item == null ? null : item.clone();
    }
    
    public String getItemSource() {
        return itemSource;
    }

    public String getItemId() {
        return itemId;
    }

    public int getMinAmount() {
        return minAmount;
    }
    
    public int getMaxAmount() {
        return maxAmount;
    }
    
    public double getChance() {
        return chance;
    }

    public String getCommand() {
        return command;
    }

    public int getExperience() {
        return experience;
    }

    public boolean hasItemSnapshot() {
        return itemSnapshot;
    }

    /**
     * Only the amount range and chance change, and the new values pass the same validation, so bad
     * input throws instead of returning.
     */
    public DropEntry withSettings(int minAmount, int maxAmount, double chance) {
        return new DropEntry(item, itemSource, itemId, minAmount, maxAmount, chance,
                command, experience, itemSnapshot);
    }
    
    /**
     * Serializes this drop entry to a map.
     * 
     * @return Map representation
     */
    public Map<String, Object> toMap() {
        Map<String, Object> data = new LinkedHashMap<>();
        
        Map<String, Object> itemData = new LinkedHashMap<>();
        // The provider reference is written only when both of its parts exist.
        if (itemSource != null && itemId != null) {
            itemData.put("source", itemSource);
            itemData.put("id", itemId);
        }
        // The base64 copy carries the full item data beside the readable material name; fromMap
        // reads base64 before material when both are present.
        if (item != null) {
            itemData.put("material", item.getType().name());
            itemData.put("base64", ItemSerializer.toBase64(item));
            itemData.put("snapshot", itemSnapshot);
        }
        // An entry with neither an item nor a reference omits the "item" key, which fromMap reads
        // back as a reward with no item.
        if (!itemData.isEmpty()) data.put("item", itemData);
        data.put("min-amount", minAmount);
        data.put("max-amount", maxAmount);
        data.put("chance", chance);
        if (command != null && !command.isBlank()) data.put("command", command);
        if (experience > 0) data.put("experience", experience);
        return data;
    }
    
    /**
     * Creates a drop entry from configuration.
     * 
     * @param section The configuration section
     * @return DropEntry or null if the section is null
     */
    public static DropEntry fromConfig(ConfigurationSection section) {
        if (section == null) {
            return null;
        }
        // getValues(false) returns only direct children, so a nested "item" section stays a
        // ConfigurationSection, which fromMap converts below.
        return fromMap(section.getValues(false));
    }
    
    /**
     * Creates a drop entry from a map.
     * 
     * @param data The map data
     * @return DropEntry or null if the map is null
     */
    public static DropEntry fromMap(Map<?, ?> data) {
        if (data == null) {
            return null;
        }

        Object itemData = data.get("item");
        // Turns a nested section into a plain map so YAML sections and map lists both go through
        // the map branch.
        if (itemData instanceof ConfigurationSection section) {
            itemData = section.getValues(false);
        }

        ItemStack item = null;
        String source = null;
        String itemId = null;
        boolean snapshot = false;
        // An already deserialized ItemStack is kept whole and marked as a snapshot.
        if (itemData instanceof ItemStack itemStack) {
            item = itemStack;
            snapshot = true;
        } else if (itemData instanceof Map<?, ?> itemMap) {
            // "source" wins over "provider" when both keys exist.
            source = string(itemMap, "source", string(itemMap, "provider", null));
            itemId = string(itemMap, "id", null);
            // Inside the item map the order is base64, then material, then Bukkit "type"
            // serialization; without any of these a provider reference is required. Base64 that
            // fails to decode throws rather than falling back to the material.
            if (itemMap.get("base64") != null) {
                item = ItemSerializer.fromBase64(itemMap.get("base64").toString());
                if (item == null) {
                    throw new IllegalArgumentException("Invalid serialized drop item");
                }
                // Snapshot defaults to true; only the text "false" in any case turns it off, which
                // lets a provider reference be tried before its base64 fallback.
                snapshot = !"false".equalsIgnoreCase(string(itemMap, "snapshot", "true"));
            } else if (itemMap.get("material") != null) {
                // A material-only item is not a snapshot, so if a provider reference is also
                // present the provider is tried first at drop time.
                item = ItemSerializer.fromMaterial(itemMap.get("material").toString());
                if (item == null) {
                    throw new IllegalArgumentException("Unknown drop material: " + itemMap.get("material"));
                }
            } else if (itemMap.get("type") != null) {
                // Keys are converted to strings because ItemStack.deserialize takes a Map<String,
                // Object>.
                Map<String, Object> serialized = new LinkedHashMap<>();
                itemMap.forEach((key, value) -> serialized.put(key.toString(), value));
                item = ItemStack.deserialize(serialized);
                snapshot = true;
            } else if (source == null || itemId == null) {
                throw new IllegalArgumentException(
                        "Drop item must specify material, serialized bytes or a provider and id");
            }
        } else if (itemData instanceof String text) {
            item = ItemSerializer.fromMaterial(text);
            if (item == null) throw new IllegalArgumentException("Unknown drop material: " + text);
        } else if (data.get("id") != null) {
            source = string(data, "source", string(data, "provider", null));
            itemId = string(data, "id", null);
            if (source == null) {
                item = ItemSerializer.fromMaterial(itemId);
                if (item == null) throw new IllegalArgumentException("Unknown drop material: " + itemId);
            }
        } else if (itemData != null) {
            throw new IllegalArgumentException("Invalid drop item format");
        }
        // Catches a source given with a missing or blank id from any branch above.
        if (source != null && (itemId == null || itemId.isBlank())) {
            throw new IllegalArgumentException("Provider drop is missing its item id");
        }

        int minAmount = 1;
        int maxAmount = 1;
        // "amount" takes "N" or "min-max": "2-5" gives 2 and 5, "3" gives 3 and 3, "1-2-3" throws,
        // and "-2" splits into an empty first part that fails parseInt.
        if (data.get("amount") != null) {
            String[] parts = data.get("amount").toString().trim().split("-", -1);
            if (parts.length > 2) throw new IllegalArgumentException("Invalid drop amount range");
            minAmount = Integer.parseInt(parts[0].trim());
            maxAmount = parts.length == 2 ? Integer.parseInt(parts[1].trim()) : minAmount;
        }
        // Explicit min-amount and max-amount keys override the values from "amount".
        minAmount = integer(data, "min-amount", minAmount);
        maxAmount = integer(data, "max-amount", maxAmount);

        // A missing chance means 100, so the entry always drops; text that doesn't parse throws
        // NumberFormatException.
        double chance = Double.parseDouble(string(data, "chance", "100"));
        return new DropEntry(item, source, itemId, minAmount, maxAmount, chance,
                string(data, "command", null), integer(data, "experience", 0), snapshot);
    }

    /**
     * Any non-null value is converted with toString, so numbers and booleans are accepted where
     * text is expected.
     */
    private static String string(Map<?, ?> data, String key, String fallback) {
        return data.get(key) == null ? fallback : data.get(key).toString();
    }

    /**
     * Parse errors surface as NumberFormatException, a subclass of IllegalArgumentException, so
     * callers catching the latter also see them.
     */
    private static int integer(Map<?, ?> data, String key, int fallback) {
        return data.get(key) == null ? fallback : Integer.parseInt(data.get(key).toString());
    }
}
