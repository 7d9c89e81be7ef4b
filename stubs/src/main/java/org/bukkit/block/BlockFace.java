// Stand-in for the Bukkit API: BlockFace, for the AxoMobs stand-in server.
package org.bukkit.block;

public enum BlockFace {
    /**
     * Bukkit's BlockFace also has horizontal faces and SELF.
     */
    UP(0, 1, 0), DOWN(0, -1, 0);

    private final int modX, modY, modZ;

    BlockFace(int modX, int modY, int modZ) {
        this.modX = modX;
        this.modY = modY;
        this.modZ = modZ;
    }

    public int getModX() { return modX; }
    public int getModY() { return modY; }
    public int getModZ() { return modZ; }
}
