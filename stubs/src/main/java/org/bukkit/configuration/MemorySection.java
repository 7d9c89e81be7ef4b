// Stand-in for the Bukkit API: MemorySection, for the AxoMobs stand-in server.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.ItemStack;

/** A section kept in memory: a LinkedHashMap of its own keys, nested sections as values. */
public class MemorySection implements ConfigurationSection {

    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final MemorySection parent;
    private final String name;

    /** The root section. */
    protected MemorySection() {
        this.parent = null;
        this.name = "";
    }

    protected MemorySection(MemorySection parent, String name) {
        this.parent = parent;
        this.name = name;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        // Only stored keys are listed here; Bukkit also adds the default section's keys when its
        // options copy defaults.
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            keys.add(e.getKey());
            if (deep && e.getValue() instanceof ConfigurationSection child) {
                for (String sub : child.getKeys(true)) keys.add(e.getKey() + "." + sub);
            }
        }
        return keys;
    }

    @Override
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            values.put(e.getKey(), e.getValue());
            if (deep && e.getValue() instanceof ConfigurationSection child) {
                child.getValues(true).forEach((sub, v) -> values.put(e.getKey() + "." + sub, v));
            }
        }
        return values;
    }

    @Override
    public boolean contains(String path) { return get(path) != null; }

    @Override
    public String getCurrentPath() {
        if (parent == null) return "";
        String parentPath = parent.getCurrentPath();
        return parentPath.isEmpty() ? name : parentPath + "." + name;
    }

    @Override
    public ConfigurationSection getRoot() { return parent == null ? this : parent.getRoot(); }

    /**
     * Bukkit's get(path) falls back to the root's default section, and its contains(path) counts
     * those defaults; this stub keeps no defaults, so an absent path gives null or def.
     */
    @Override
    public Object get(String path) { return get(path, null); }

    @Override
    public Object get(String path, Object def) {
        if (path == null) throw new IllegalArgumentException("Path cannot be null");
        if (path.isEmpty()) return this;
        MemorySection section = this;
        // The separator is always '.' here, where Bukkit takes it from the root's options.
        String[] parts = path.split("\\.", -1);
        for (int i = 0; i < parts.length - 1; i++) {
            if (!(section.map.get(parts[i]) instanceof MemorySection child)) return def;
            section = child;
        }
        Object value = section.map.get(parts[parts.length - 1]);
        return value == null ? def : value;
    }

    @Override
    public void set(String path, Object value) {
        if (path == null || path.isEmpty()) throw new IllegalArgumentException("Cannot set to an empty path");
        MemorySection section = this;
        String[] parts = path.split("\\.", -1);
        for (int i = 0; i < parts.length - 1; i++) {
            Object child = section.map.get(parts[i]);
            if (child instanceof MemorySection next) {
                section = next;
            } else if (value == null) {
                return;
            } else {
                MemorySection next = new MemorySection(section, parts[i]);
                section.map.put(parts[i], next);
                section = next;
            }
        }
        String key = parts[parts.length - 1];
        if (value == null) section.map.remove(key);
        else section.map.put(key, value);
    }

    @Override
    public ConfigurationSection createSection(String path) {
        int dot = path.lastIndexOf('.');
        MemorySection owner = this;
        if (dot >= 0) {
            Object existing = get(path.substring(0, dot));
            owner = existing instanceof MemorySection s ? s : (MemorySection) createSection(path.substring(0, dot));
        }
        String key = path.substring(dot + 1);
        MemorySection section = new MemorySection(owner, key);
        owner.map.put(key, section);
        return section;
    }

    @Override
    public ConfigurationSection createSection(String path, Map<?, ?> values) {
        ConfigurationSection section = createSection(path);
        values.forEach((k, v) -> {
            if (v instanceof Map<?, ?> nested) section.createSection(String.valueOf(k), nested);
            else section.set(String.valueOf(k), v);
        });
        return section;
    }

    @Override
    public String getString(String path) { return getString(path, null); }

    @Override
    public String getString(String path, String def) {
        Object value = get(path);
        // A section gives def here, where Bukkit returns the section's toString().
        return value != null && !(value instanceof ConfigurationSection) ? value.toString() : def;
    }

    @Override
    public boolean isString(String path) { return get(path) instanceof String; }

    @Override
    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }

    @Override
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }

    @Override
    public double getDouble(String path) { return getDouble(path, 0); }

    @Override
    public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }

    @Override
    public long getLong(String path, long def) { return get(path) instanceof Number n ? n.longValue() : def; }

    @Override
    public List<?> getList(String path) { return getList(path, null); }

    @Override
    public List<?> getList(String path, List<?> def) { return get(path) instanceof List<?> list ? list : def; }

    @Override
    public boolean isList(String path) { return get(path) instanceof List; }

    @Override
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        for (Object o : listOrEmpty(path)) {
            if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) {
                result.add(String.valueOf(o));
            }
        }
        return result;
    }

    @Override
    public List<Integer> getIntegerList(String path) {
        List<Integer> result = new ArrayList<>();
        for (Object o : listOrEmpty(path)) {
            if (o instanceof Number n) {
                result.add(n.intValue());
            } else if (o instanceof String s) {
                try {
                    result.add(Integer.valueOf(s.trim()));
                } catch (NumberFormatException ignored) {
                    // not a number: skipped
                }
            } else if (o instanceof Character c) {
                result.add((int) c);
            }
        }
        return result;
    }

    @Override
    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> result = new ArrayList<>();
        for (Object o : listOrEmpty(path)) {
            if (o instanceof Map<?, ?> m) result.add(m);
        }
        return result;
    }

    private List<?> listOrEmpty(String path) {
        List<?> list = getList(path);
        return list == null ? List.of() : list;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    @Override
    public boolean isConfigurationSection(String path) { return get(path) instanceof ConfigurationSection; }

    @Override
    public ItemStack getItemStack(String path) { return getItemStack(path, null); }

    @Override
    public ItemStack getItemStack(String path, ItemStack def) { return get(path) instanceof ItemStack item ? item : def; }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[path='" + getCurrentPath() + "', root='" + getRoot().getClass().getSimpleName() + "']";
    }
}
