// Stand-in for the Bukkit API: Keyed, for the AxoMobs stand-in server.
package org.bukkit;

public interface Keyed {
    NamespacedKey getKey();
}
