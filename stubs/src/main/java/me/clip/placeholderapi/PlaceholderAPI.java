// Stand-in for PlaceholderAPI: placeholder replacement and the expansion registry, for the AxoMobs stand-in server.
package me.clip.placeholderapi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;

public final class PlaceholderAPI {

    // %identifier_params%: the identifier runs up to the first underscore.
    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_\\s]+)_([^%]+)%");
    private static final Map<String, PlaceholderExpansion> EXPANSIONS = new ConcurrentHashMap<>();

    private PlaceholderAPI() {}

    /** Replaces every placeholder a registered expansion answers; the rest stay as written. */
    public static String setPlaceholders(Player player, String text) {
        if (text == null) return null;
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            PlaceholderExpansion expansion = EXPANSIONS.get(matcher.group(1).toLowerCase());
            String value = expansion == null ? null : expansion.onPlaceholderRequest(player, matcher.group(2));
            matcher.appendReplacement(out, Matcher.quoteReplacement(value == null ? matcher.group() : value));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    /** Registers the expansion under its identifier, replacing one registered before. */
    public static boolean registerExpansion(PlaceholderExpansion expansion) {
        String identifier = expansion.getIdentifier();
        if (identifier == null || identifier.isBlank()) return false;
        EXPANSIONS.put(identifier.toLowerCase(), expansion);
        return true;
    }

    /** Removes the expansion, if it is the one registered under its identifier. */
    public static boolean unregisterExpansion(PlaceholderExpansion expansion) {
        String identifier = expansion.getIdentifier();
        return identifier != null && EXPANSIONS.remove(identifier.toLowerCase(), expansion);
    }

    public static boolean isRegistered(String identifier) {
        return identifier != null && EXPANSIONS.containsKey(identifier.toLowerCase());
    }
}
