// Stand-in for the Floodgate API: FloodgateApi, reachable only while floodgate is present, for the AxoMobs stand-in server.
package org.geysermc.floodgate.api;

public final class FloodgateApi {

    private static final FloodgateApi INSTANCE = new FloodgateApi();

    private FloodgateApi() {}

    public static FloodgateApi getInstance() {
        return INSTANCE;
    }
}
