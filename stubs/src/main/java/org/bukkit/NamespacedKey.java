// Stand-in for the Bukkit API: NamespacedKey, for the AxoMobs stand-in server.
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.Plugin;

public final class NamespacedKey {

    public static final String MINECRAFT = "minecraft";

    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        // No length limit is checked here; Bukkit also rejects a key whose full "ns:key" form
        // reaches 256 characters.
        if (!validNamespace(namespace) || !validKey(key)) {
            throw new IllegalArgumentException("Invalid key: " + namespace + ":" + key);
        }
        this.namespace = namespace;
        this.key = key;
    }

    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key.toLowerCase(Locale.ROOT));
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey(MINECRAFT, key);
    }

    /** "ns:key" or "key" (minecraft namespace); null when malformed. */
    public static NamespacedKey fromString(String string) {
        // Null or empty input gives null in this stub, unlike Bukkit, which throws
        // IllegalArgumentException.
        if (string == null || string.isEmpty()) return null;
        int colon = string.indexOf(':');
        String ns = colon < 0 ? MINECRAFT : string.substring(0, colon);
        String k = colon < 0 ? string : string.substring(colon + 1);
        if (ns.isEmpty()) ns = MINECRAFT;
        if (!validNamespace(ns) || !validKey(k)) return null;
        return new NamespacedKey(ns, k);
    }

    private static boolean validNamespace(String s) {
        return s != null && !s.isEmpty() && s.chars().allMatch(c -> (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '.' || c == '_' || c == '-');
    }

    private static boolean validKey(String s) {
        return s != null && !s.isEmpty() && s.chars().allMatch(c -> (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '.' || c == '_' || c == '-' || c == '/');
    }

    public String getKey() { return key; }

    public String asString() { return namespace + ":" + key; }

    @Override
    public String toString() { return asString(); }

    @Override
    public boolean equals(Object o) {
        return o instanceof NamespacedKey k && k.namespace.equals(namespace) && k.key.equals(key);
    }

    @Override
    public int hashCode() { return namespace.hashCode() * 31 + key.hashCode(); }
}
