// Stand-in for Folia: RegionizedServer, only a class for plug-ins to probe for, for the AxoMobs stand-in server.
package io.papermc.paper.threadedregions;

public final class RegionizedServer {
    private RegionizedServer() {}
}
