// Stand-in for the Bukkit API: BarColor, for the AxoMobs stand-in server.
package org.bukkit.boss;

public enum BarColor {
    PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE
}
