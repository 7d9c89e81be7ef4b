// Stand-in for the Bukkit API: Transformation (display entities), for the AxoMobs stand-in server.
package org.bukkit.util;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Transformation {

    private final Vector3f translation;
    private final Quaternionf leftRotation;
    private final Vector3f scale;
    private final Quaternionf rightRotation;

    public Transformation(Vector3f translation, Quaternionf leftRotation, Vector3f scale, Quaternionf rightRotation) {
        this.translation = new Vector3f(translation);
        this.leftRotation = new Quaternionf(leftRotation);
        this.scale = new Vector3f(scale);
        this.rightRotation = new Quaternionf(rightRotation);
    }

    public Vector3f getTranslation() { return new Vector3f(translation); }
    public Quaternionf getLeftRotation() { return new Quaternionf(leftRotation); }
    public Vector3f getScale() { return new Vector3f(scale); }
    public Quaternionf getRightRotation() { return new Quaternionf(rightRotation); }

    @Override
    public boolean equals(Object o) {
        return o instanceof Transformation t && t.translation.equals(translation) && t.leftRotation.equals(leftRotation)
                && t.scale.equals(scale) && t.rightRotation.equals(rightRotation);
    }

    /**
     * Bukkit hashes all four parts; this stub hashes only translation and scale, so
     * transformations that differ only in rotation share a hash.
     */
    @Override
    public int hashCode() { return translation.hashCode() * 31 + scale.hashCode(); }

    @Override
    public String toString() {
        return "Transformation[translation=" + translation + ", scale=" + scale + "]";
    }
}
