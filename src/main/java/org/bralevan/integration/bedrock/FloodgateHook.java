/*
 * Static helper that cannot be instantiated; it reports whether the Floodgate API can be reached.
 */
package org.bralevan.integration.bedrock;

import org.geysermc.floodgate.api.FloodgateApi;

/**
 * Floodgate is only probed here. The class loads without Floodgate, and the API is touched inside
 * isAvailable() alone.
 */
public final class FloodgateHook {

    private FloodgateHook() {}

    /**
     * True when the Floodgate API answers. A missing class or a failing API gives false instead of
     * an error.
     */
    public static boolean isAvailable() {
        // Throwable rather than Exception is caught, so a NoClassDefFoundError raised when
        // Floodgate is absent also ends up as false.
        try {
            return FloodgateApi.getInstance() != null;
        } catch (Throwable e) {
            return false;
        }
    }
}
