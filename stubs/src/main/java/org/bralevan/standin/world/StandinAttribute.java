// Stand-in server: an entity's AttributeInstance (a base value; the stand-in applies no modifiers).
package org.bralevan.standin.world;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;

final class StandinAttribute implements AttributeInstance {
    private final Attribute attribute;
    private final double defaultValue;
    private double base;

    StandinAttribute(Attribute attribute, double defaultValue) {
        this.attribute = attribute;
        this.defaultValue = defaultValue;
        this.base = defaultValue;
    }

    @Override public double getBaseValue() { return base; }
    @Override public void setBaseValue(double value) { base = value; }
    /**
     * Gives the base value alone, with no modifiers applied, whereas Bukkit's getValue adds the
     * instance's attribute modifiers on top of the base.
     */
    @Override public double getValue() { return base; }
}
