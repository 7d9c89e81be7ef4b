// Stand-in for the Bukkit API: FluidCollisionMode, for the AxoMobs stand-in server.
package org.bukkit;

public enum FluidCollisionMode {
    /**
     * Only NEVER exists here; Bukkit also has SOURCE_ONLY and ALWAYS.
     */
    NEVER
}
