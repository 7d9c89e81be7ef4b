// Stand-in for the Bukkit API: Registry (sounds and potion effects looked up by key), for the AxoMobs stand-in server.
package org.bukkit;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.potion.PotionEffectType;

public interface Registry<T extends Keyed> extends Iterable<T> {

    Registry<Sound> SOUNDS = new SimpleRegistry<>(List.of(Sound.values()));
    Registry<PotionEffectType> EFFECT = new SimpleRegistry<>(List.of(PotionEffectType.values()));

    T get(NamespacedKey key);

    /** Looks up "ns:key", or a bare key in the minecraft namespace, ignoring case; null when unknown. */
    default T match(String input) {
        if (input == null) return null;
        // Whitespace is only trimmed here; Bukkit turns each run of whitespace into an underscore
        // and throws on null input.
        NamespacedKey key = NamespacedKey.fromString(input.trim().toLowerCase(Locale.ROOT));
        return key == null ? null : get(key);
    }

    /** The plain registry behind the constants above. */
    final class SimpleRegistry<T extends Keyed> implements Registry<T> {

        private final Map<NamespacedKey, T> byKey = new LinkedHashMap<>();

        SimpleRegistry(Collection<T> values) {
            for (T value : values) byKey.put(value.getKey(), value);
        }

        @Override
        public T get(NamespacedKey key) {
            return key == null ? null : byKey.get(key);
        }

        @Override
        public Iterator<T> iterator() {
            return byKey.values().iterator();
        }
    }
}
