// Stand-in for the Bukkit API: EquipmentSlot, for the AxoMobs stand-in server.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND, OFF_HAND, FEET, LEGS, CHEST, HEAD
}
