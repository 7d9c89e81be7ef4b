/*
 * Converts configured text into Adventure components with one shared MiniMessage parser.
 * Placeholders are substituted into the raw string before deserializing, so inserted values are
 * read as markup too. The player overload first asks the plug-in's message manager to expand
 * "lang:" tokens, then takes the same path. formatName is separate and turns enum-style names into
 * title-cased display words.
 */
package org.bralevan.util;

import java.util.Locale;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bralevan.AxoMobs;
import org.bukkit.entity.Player;

/**
 * Turns configured MiniMessage text into Adventure components.
 */
public final class TextUtil {

    private static final MiniMessage MINI_MESSAGE = MiniMessage.miniMessage();

    private TextUtil() {}

    public static Component parse(String text) {
        // With null placeholders, replace hands the text back unchanged, so only the MiniMessage
        // tags are parsed.
        return parse(text, null);
    }

    /**
     * Placeholders are replaced before parsing, so their values may carry MiniMessage tags, as
     * mob names do. A key written with % signs is replaced as written; a bare key such as "id"
     * stands for "%id%". Null text gives an empty component.
     */
    public static Component parse(String text, Map<String, String> placeholders) {
        if (text == null) return Component.empty();
        return MINI_MESSAGE.deserialize(replace(text, placeholders));
    }

    /**
     * Also resolves "lang:key" tokens in the player's language before the placeholders, so a
     * translated message can itself hold placeholders.
     */
    public static Component parse(String text, Player player, Map<String, String> placeholders) {
        if (text == null) return Component.empty();
        AxoMobs plugin = AxoMobs.getInstance();
        String resolved = text;
        // When the plug-in instance or its message manager is null, "lang:" tokens stay in the
        // text as written and reach MiniMessage as plain text. Text without "lang:" skips the
        // lookup.
        if (plugin != null && plugin.getMessageManager() != null && text.contains("lang:")) {
            resolved = plugin.getMessageManager().processText(player, text);
        }
        return parse(resolved, placeholders);
    }

    private static String replace(String text, Map<String, String> placeholders) {
        if (placeholders == null || placeholders.isEmpty()) return text;
        String result = text;
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            String key = entry.getKey();
            if (key == null || key.isEmpty()) continue;
            // For example, key "id" gives the token "%id%" and key "%id%" is used as it is. A lone
            // "%" has length 1, so it becomes "%%%". Each entry runs over the already replaced
            // result, so a value that holds another token is replaced only if that token's entry
            // comes later in the map's order.
            String token = key.startsWith("%") && key.endsWith("%") && key.length() > 1 ? key : "%" + key + "%";
            result = result.replace(token, entry.getValue() != null ? entry.getValue() : "");
        }
        return result;
    }

    /**
     * "WITHER_SKELETON" becomes "Wither Skeleton" and "zombie" becomes "Zombie".
     */
    public static String formatName(String name) {
        if (name == null || name.isBlank()) return "";
        StringBuilder builder = new StringBuilder();
        // ROOT keeps lowercasing independent of the server locale. Splitting on runs of
        // underscores or whitespace turns "_zombie" into ["", "zombie"], and the empty first word
        // is skipped. "WITHER__SKELETON" still gives two words.
        for (String word : name.trim().toLowerCase(Locale.ROOT).split("[_\\s]+")) {
            if (word.isEmpty()) continue;
            if (builder.length() > 0) builder.append(' ');
            builder.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return builder.toString();
    }
}
