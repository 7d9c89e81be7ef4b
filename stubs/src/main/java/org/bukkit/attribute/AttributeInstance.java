// Stand-in for the Bukkit API: AttributeInstance, for the AxoMobs stand-in server.
package org.bukkit.attribute;

public interface AttributeInstance {
    double getBaseValue();

    void setBaseValue(double value);

    /** The base value, as the stand-in applies no modifiers. */
    double getValue();
}
