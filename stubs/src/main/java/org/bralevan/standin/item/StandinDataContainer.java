// Stand-in for the Bukkit server: the PersistentDataContainer that items and entities carry.
package org.bralevan.standin.item;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class StandinDataContainer implements PersistentDataContainer {

    // Primitive values (Byte, Integer, Long, Double, String) by key, in insertion order.
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    public StandinDataContainer copy() {
        StandinDataContainer copy = new StandinDataContainer();
        copy.values.putAll(values);
        return copy;
    }

    @Override
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        if (key == null || type == null || value == null) throw new IllegalArgumentException("null key, type or value");
        values.put(key, type.toPrimitive(value));
    }

    @Override
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object raw = values.get(key);
        if (raw == null) return null;
        if (!type.getPrimitiveType().isInstance(raw)) {
            throw new IllegalArgumentException("The value under " + key + " is a " + raw.getClass().getSimpleName()
                    + ", not a " + type.getPrimitiveType().getSimpleName());
        }
        return type.fromPrimitive(type.getPrimitiveType().cast(raw));
    }

    @Override
    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        return type.getPrimitiveType().isInstance(values.get(key));
    }

    @Override
    public Set<NamespacedKey> getKeys() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(values.keySet()));
    }

    @Override
    public boolean isEmpty() {
        return values.isEmpty();
    }

    /** Each value as "ns:key" -> "<type letter>:<value>" (B, I, L, D, S), sorted by key. */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new TreeMap<>();
        values.forEach((key, value) -> {
            // Any other primitive, such as a Short, Float, array or nested container, gets S and
            // its toString, so fromMap gives it back as a String, whereas Paper's container keeps
            // each type as its own NBT tag.
            char letter = value instanceof Byte ? 'B' : value instanceof Integer ? 'I' : value instanceof Long ? 'L'
                    : value instanceof Double ? 'D' : 'S';
            map.put(key.asString(), letter + ":" + value);
        });
        return map;
    }

    public static StandinDataContainer fromMap(Map<?, ?> map) {
        StandinDataContainer container = new StandinDataContainer();
        map.forEach((k, v) -> {
            NamespacedKey key = NamespacedKey.fromString(String.valueOf(k));
            String text = String.valueOf(v);
            if (key == null || text.length() < 2 || text.charAt(1) != ':') {
                throw new IllegalArgumentException("Bad persistent data entry: " + k + "=" + v);
            }
            String body = text.substring(2);
            Object value = switch (text.charAt(0)) {
                case 'B' -> Byte.parseByte(body);
                case 'I' -> Integer.parseInt(body);
                case 'L' -> Long.parseLong(body);
                case 'D' -> Double.parseDouble(body);
                default -> body;
            };
            container.values.put(key, value);
        });
        return container;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StandinDataContainer c && c.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return toMap().toString();
    }
}
