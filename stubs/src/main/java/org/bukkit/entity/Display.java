// Stand-in for the Bukkit API: Display, for the AxoMobs stand-in server.
package org.bukkit.entity;

import org.bukkit.util.Transformation;

public interface Display extends Entity {
    enum Billboard { FIXED, CENTER }

    void setBillboard(Billboard billboard);

    Transformation getTransformation();

    void setTransformation(Transformation transformation);
}
