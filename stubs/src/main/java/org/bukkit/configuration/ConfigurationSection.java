// Stand-in for the Bukkit API: ConfigurationSection, for the AxoMobs stand-in server.
package org.bukkit.configuration;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.ItemStack;

/** A map of values addressed by dotted paths ("a.b.c"); nested maps are sections. */
public interface ConfigurationSection {

    /** Own keys, or with deep every nested path too, relative to this section. */
    Set<String> getKeys(boolean deep);

    /** Own values, or with deep every nested path too (sections included as values). */
    Map<String, Object> getValues(boolean deep);

    boolean contains(String path);

    String getCurrentPath();

    ConfigurationSection getRoot();

    Object get(String path);

    Object get(String path, Object def);

    /** Stores the value, creating sections on the way; null removes the path. */
    void set(String path, Object value);

    ConfigurationSection createSection(String path);

    ConfigurationSection createSection(String path, Map<?, ?> map);

    String getString(String path);

    String getString(String path, String def);

    boolean isString(String path);

    int getInt(String path, int def);

    boolean getBoolean(String path, boolean def);

    double getDouble(String path);

    double getDouble(String path, double def);

    long getLong(String path, long def);

    List<?> getList(String path);

    List<?> getList(String path, List<?> def);

    boolean isList(String path);

    List<String> getStringList(String path);

    List<Integer> getIntegerList(String path);

    /** The list's elements that are maps; other elements are skipped. */
    List<Map<?, ?>> getMapList(String path);

    ConfigurationSection getConfigurationSection(String path);

    boolean isConfigurationSection(String path);

    ItemStack getItemStack(String path);

    ItemStack getItemStack(String path, ItemStack def);
}
