// Stand-in for the Bukkit API: ConfigurationSerializable, for the AxoMobs stand-in server.
package org.bukkit.configuration.serialization;

import java.util.Map;

/** A value stored in YAML as a map of its fields plus the "==" key naming its class. */
public interface ConfigurationSerializable {
    Map<String, Object> serialize();
}
