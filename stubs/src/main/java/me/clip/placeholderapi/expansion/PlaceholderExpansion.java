// Stand-in for PlaceholderAPI: the PlaceholderExpansion base class, for the AxoMobs stand-in server.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;

public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    /** Whether the expansion stays registered when PlaceholderAPI reloads. */
    public boolean persist() {
        return false;
    }

    /** The value of %identifier_params% for the player (null when offline), or null if unknown. */
    public String onPlaceholderRequest(Player player, String params) {
        // Called directly here; PlaceholderAPI's onRequest(OfflinePlayer, String), which forwards
        // here by default, is absent.
        return null;
    }

    public boolean register() {
        return PlaceholderAPI.registerExpansion(this);
    }

    public boolean unregister() {
        return PlaceholderAPI.unregisterExpansion(this);
    }
}
