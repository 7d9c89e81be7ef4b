// Stand-in for the Bukkit API: ConfigurationSerialization (the "==" registry), for the AxoMobs stand-in server.
package org.bukkit.configuration.serialization;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.inventory.ItemStack;

public final class ConfigurationSerialization {

    public static final String SERIALIZED_TYPE_KEY = "==";

    private static final Map<String, Class<? extends ConfigurationSerializable>> ALIASES = new LinkedHashMap<>();

    static {
        registerClass(ItemStack.class, "ItemStack");
    }

    private ConfigurationSerialization() {}

    public static void registerClass(Class<? extends ConfigurationSerializable> clazz, String alias) {
        ALIASES.put(alias, clazz);
    }

    /** The "==" value written for this class: its alias, or its class name. */
    public static String getAlias(Class<? extends ConfigurationSerializable> clazz) {
        // Bukkit reads the alias from the class's @SerializableAs annotation, else its name; here
        // it comes from this registry.
        for (Map.Entry<String, Class<? extends ConfigurationSerializable>> e : ALIASES.entrySet()) {
            if (e.getValue() == clazz) return e.getKey();
        }
        return clazz.getName();
    }

    public static Class<? extends ConfigurationSerializable> getClassByAlias(String alias) {
        Class<? extends ConfigurationSerializable> clazz = ALIASES.get(alias);
        if (clazz != null) return clazz;
        try {
            Class<?> found = Class.forName(alias);
            return ConfigurationSerializable.class.isAssignableFrom(found) ? found.asSubclass(ConfigurationSerializable.class) : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Builds the object a "==" map describes through its static deserialize(Map) or valueOf(Map). */
    public static ConfigurationSerializable deserializeObject(Map<String, ?> args) {
        Object alias = args.get(SERIALIZED_TYPE_KEY);
        if (alias == null) throw new IllegalArgumentException("No " + SERIALIZED_TYPE_KEY + " key in " + args);
        Class<? extends ConfigurationSerializable> clazz = getClassByAlias(alias.toString());
        if (clazz == null) throw new IllegalArgumentException("Unknown serialized type: " + alias);
        // Only static methods are tried; Bukkit also falls back to a public constructor taking a
        // Map.
        for (String name : new String[] {"deserialize", "valueOf"}) {
            try {
                Method method = clazz.getMethod(name, Map.class);
                if (Modifier.isStatic(method.getModifiers())) {
                    return (ConfigurationSerializable) method.invoke(null, args);
                }
            } catch (NoSuchMethodException ignored) {
                // try the next name
            } catch (ReflectiveOperationException e) {
                // Bukkit logs such a failure and returns null instead.
                throw new IllegalArgumentException("Could not deserialize " + alias, e.getCause() == null ? e : e.getCause());
            }
        }
        throw new IllegalArgumentException(clazz.getName() + " has no static deserialize(Map)");
    }
}
