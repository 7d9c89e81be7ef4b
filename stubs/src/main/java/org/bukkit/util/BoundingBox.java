// Stand-in for the Bukkit API: BoundingBox, for the AxoMobs stand-in server.
package org.bukkit.util;

public class BoundingBox implements Cloneable {

    private double minX, minY, minZ, maxX, maxY, maxZ;

    public BoundingBox(double x1, double y1, double z1, double x2, double y2, double z2) {
        minX = Math.min(x1, x2);
        minY = Math.min(y1, y2);
        minZ = Math.min(z1, z2);
        maxX = Math.max(x1, x2);
        maxY = Math.max(y1, y2);
        maxZ = Math.max(z1, z2);
    }

    public double getMaxY() { return maxY; }

    public boolean contains(double x, double y, double z) {
        return x >= minX && x < maxX && y >= minY && y < maxY && z >= minZ && z < maxZ;
    }

    public boolean contains(Vector v) { return contains(v.getX(), v.getY(), v.getZ()); }

    public boolean overlaps(BoundingBox o) {
        return minX < o.maxX && maxX > o.minX && minY < o.maxY && maxY > o.minY && minZ < o.maxZ && maxZ > o.minZ;
    }

    /**
     * Bukkit stops a negative amount from shrinking the box past its center; this stub just
     * subtracts, so expand(-2) on a 1-wide box leaves min above max.
     */
    public BoundingBox expand(double amount) {
        minX -= amount; minY -= amount; minZ -= amount;
        maxX += amount; maxY += amount; maxZ += amount;
        return this;
    }

    @Override
    public BoundingBox clone() {
        try {
            return (BoundingBox) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "BoundingBox[" + minX + "," + minY + "," + minZ + " -> " + maxX + "," + maxY + "," + maxZ + "]";
    }
}
