// Stand-in for the Bukkit API: MemoryConfiguration, for the AxoMobs stand-in server.
package org.bukkit.configuration;

/** The root section of a configuration held in memory. */
public class MemoryConfiguration extends MemorySection {

    public MemoryConfiguration() {
        super();
    }
}
