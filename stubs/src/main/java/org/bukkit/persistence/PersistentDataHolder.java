// Stand-in for the Bukkit API: PersistentDataHolder, for the AxoMobs stand-in server.
package org.bukkit.persistence;

public interface PersistentDataHolder {
    PersistentDataContainer getPersistentDataContainer();
}
