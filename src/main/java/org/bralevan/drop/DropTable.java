package org.bralevan.drop;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Represents a collection of drop entries for a mob.
 * Handles loading from and saving to mob config sections.
 */
public class DropTable {
    
    private final List<DropEntry> entries;
    
    /**
     * Creates a new drop table.
     * 
     * @param entries List of drop entries
     */
    public DropTable(List<DropEntry> entries) {
        // Null becomes an empty list. List.copyOf makes an immutable copy and throws on null
        // elements.
        this.entries = entries == null ? List.of() : List.copyOf(entries);
    }
    
    /**
     * Gets all drop entries.
     * 
     * @return Unmodifiable list of entries
     */
    public List<DropEntry> getEntries() {
        return entries;
    }
    
    /**
     * Serializes the drop table to a list of maps.
     * 
     * @return List of maps
     */
    public List<Map<String, Object>> toList() {
        List<Map<String, Object>> list = new ArrayList<>();
        if (entries != null) {
            for (DropEntry entry : entries) {
                list.add(entry.toMap());
            }
        }
        return list;
    }
    
    /**
     * Creates a drop table from a mob config section containing a "drops" list.
     *
     * @param section The mob config section
     * @return DropTable instance
     */
    public static DropTable fromConfig(ConfigurationSection section) {
        if (section == null) {
            return empty();
        }
        List<DropEntry> entries = new ArrayList<>();
        if (section.contains("drops")) {
            // A scalar or section under "drops" is rejected instead of being silently ignored.
            if (!section.isList("drops")) {
                throw new IllegalArgumentException("drops must be a list of reward definitions");
            }
            List<Map<?, ?>> rawDrops = section.getMapList("drops");
            // getMapList skips elements that are not maps, so a size mismatch shows that a non-map
            // entry was present.
            if (rawDrops.size() != section.getList("drops").size()) {
                throw new IllegalArgumentException("Every drop must be a reward map");
            }
            for (Map<?, ?> rawDrop : rawDrops) {
                // Exceptions from fromMap propagate, so one invalid entry fails the whole table.
                DropEntry entry = DropEntry.fromMap(rawDrop);
                if (entry != null) entries.add(entry);
            }
        }
        return new DropTable(entries);
    }
    
    /**
     * Creates an empty drop table.
     * 
     * @return Empty DropTable
     */
    public static DropTable empty() {
        return new DropTable(new ArrayList<>());
    }
}
