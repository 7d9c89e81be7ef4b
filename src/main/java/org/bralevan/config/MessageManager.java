/*
 * Loads every .yml file in the plugin's lang folder and answers text lookups across languages.
 * reload() fills two maps keyed by the lowercased file name: the parsed YAML and a dotted-key to
 * line-number map built by a small indentation parser. Each lookup tries, in order, the player's
 * detected language, the configured fallbacks and the default language, and takes the first file
 * that has the key. processText swaps "lang:key" tokens for looked-up text, while getMessage and
 * send turn raw text into Adventure components through TextUtil and deliver them through Platform.
 */
package org.bralevan.config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;

import org.bralevan.AxoMobs;
import org.bralevan.platform.Platform;
import org.bralevan.util.TextUtil;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class MessageManager {
    private final AxoMobs plugin;
    /**
     * Keys are file names without ".yml", lowercased, such as "es_es".
     */
    private final Map<String, FileConfiguration> loadedLangs = new ConcurrentHashMap<>();
    /**
     * Language name to dotted key path to 1-based line number in that file.
     */
    private final Map<String, Map<String, Integer>> lineNumbers = new ConcurrentHashMap<>();
    /**
     * A key runs over letters, digits, dot, underscore and hyphen and stops at the first other
     * character.
     */
    private static final Pattern LANG_KEY_PATTERN = Pattern.compile("lang:([a-zA-Z0-9._-]+)");

    public MessageManager(AxoMobs plugin) { this.plugin = plugin; saveDefaults(); reload(); }

    public void saveDefaults() {
        File langDir = new File(plugin.getDataFolder(), "lang");
        if (!langDir.exists()) langDir.mkdirs();
        saveLangResource("lang/es_ES.yml");
        saveLangResource("lang/en_US.yml");
    }

    private void saveLangResource(String resourcePath) {
        File file = new File(plugin.getDataFolder(), resourcePath);
        if (!file.exists()) {
            // Failures are ignored, for example a resource absent from the jar; that language is
            // then simply not loaded.
            try { plugin.saveResource(resourcePath, false); } catch (Exception ignored) {}
        }
    }

    public void reload() {
        saveDefaults();
        // Between the clear and the refill, concurrent lookups see no languages and return empty
        // text or the vanilla-mob fallback.
        loadedLangs.clear();
        lineNumbers.clear();
        File langDir = new File(plugin.getDataFolder(), "lang");
        File[] files = langDir.listFiles((dir, name) -> name.endsWith(".yml"));
        if (files != null) {
            for (File file : files) {
                // Lowercasing makes "en_US.yml" into "en_us", matching the lowercased names used
                // in lookups.
                String langName = file.getName().replace(".yml", "").toLowerCase();
                try { 
                    FileConfiguration config = YamlConfiguration.loadConfiguration(file);
                    loadedLangs.put(langName, config); 
                    lineNumbers.put(langName, parseLineNumbers(file));
                } catch (Exception e) { plugin.getLogger().warning("Could not load language file: " + file.getName()); }
            }
        }
        plugin.getLogger().info("Loaded " + loadedLangs.size() + " language files.");
    }

    /**
     * Only spaces count as indent. Each non-comment line with a colon is taken as a key;
     * deeper-or-equal entries are popped first, so "a:" at 0, "b:" at 2 and "c:" at 2 give "a",
     * "a.b" and then "a.c". On a read error the map holds whatever was gathered before it.
     */
    private Map<String, Integer> parseLineNumbers(File file) {
        Map<String, Integer> lineMap = new HashMap<>();
        try {
            List<String> lines = Files.readAllLines(file.toPath());
            Deque<String> pathStack = new ArrayDeque<>();
            Deque<Integer> indentStack = new ArrayDeque<>();

            for (int i = 0; i < lines.size(); i++) {
                String rawLine = lines.get(i);
                int lineNum = i + 1;
                String trimmed = rawLine.trim();
                
                if (trimmed.isEmpty() || trimmed.startsWith("#")) continue;
                
                int indent = 0;
                while (indent < rawLine.length() && rawLine.charAt(indent) == ' ') indent++;
                
                if (trimmed.contains(":")) {
                    String key = trimmed.substring(0, trimmed.indexOf(':')).trim();
                    // List items such as "- name: x" are skipped, so keys inside lists get no line
                    // number.
                    if (key.startsWith("-")) continue;
                    
                    // Pop from stack if current indent is less than or equal to top of stack
                    while (!indentStack.isEmpty() && indentStack.peek() >= indent) {
                        indentStack.pop();
                        if (!pathStack.isEmpty()) {
                            pathStack.pop();
                        }
                    }
                    
                    pathStack.push(key);
                    indentStack.push(indent);
                    
                    // Construct reverse path
                    List<String> fullPathList = new ArrayList<>(pathStack);
                    // The deque iterates from the last pushed key, the innermost, so reversing
                    // puts the root first.
                    Collections.reverse(fullPathList);
                    String fullPath = String.join(".", fullPathList);
                    
                    // A path seen twice keeps the later line.
                    lineMap.put(fullPath, lineNum);
                }
            }
        } catch (Exception ignored) {}
        return lineMap;
    }

    /**
     * Tries the full locale such as "en_us", then any loaded language starting with the language
     * code "en"; map order is unspecified, so with several matches the one picked is not fixed.
     */
    public String detectPlayerLanguage(Player player) {
        if (player != null && plugin.getConfigManager().isAutoDetectClient()) {
            try {
                Locale locale = Platform.get().locale(player);
                String localeStr = locale.toString().toLowerCase();
                if (loadedLangs.containsKey(localeStr)) return localeStr;
                String langOnly = locale.getLanguage().toLowerCase();
                for (String key : loadedLangs.keySet()) {
                    if (key.startsWith(langOnly)) return key;
                }
            } catch (Throwable ignored) {}
        }
        // Returned even when no file of that name is loaded.
        return plugin.getConfigManager().getDefaultLanguage().toLowerCase();
    }

    public String getRawMessage(Player player, String key) {
        if (key == null || key.isEmpty()) return "";
        
        // Search order example: detected "de_de", fallbacks ["en_US"] and default "es_ES" give
        // [de_de, en_us, es_es]; repeats are skipped.
        List<String> searchLangs = new ArrayList<>();
        searchLangs.add(detectPlayerLanguage(player));
        for (String fb : plugin.getConfigManager().getFallbackLanguages()) {
            if (fb != null && !searchLangs.contains(fb.toLowerCase())) {
                searchLangs.add(fb.toLowerCase());
            }
        }
        String defaultLang = plugin.getConfigManager().getDefaultLanguage().toLowerCase();
        if (!searchLangs.contains(defaultLang)) {
            searchLangs.add(defaultLang);
        }

        for (String lang : searchLangs) {
            FileConfiguration config = loadedLangs.get(lang);
            if (config != null && config.contains(key)) {
                // List values become one string, one entry per line.
                if (config.isList(key)) return String.join("\n", config.getStringList(key));
                return config.getString(key, "");
            }
        }
        
        // Vanilla mob keys without a translation fall back to the formatted type name
        if (key.startsWith("vanilla-mobs.")) {
            // 13 is the length of "vanilla-mobs.", so "vanilla-mobs.ZOMBIE" passes "ZOMBIE" on.
            String typeName = key.substring(13);
            return TextUtil.formatName(typeName);
        }
        
        return "";
    }

    /**
     * Same language order as getRawMessage; gives -1 for an empty key or a key in no parsed map.
     */
    public int getLineNumber(Player player, String key) {
        if (key == null || key.isEmpty()) return -1;
        List<String> searchLangs = new ArrayList<>();
        searchLangs.add(detectPlayerLanguage(player));
        for (String fb : plugin.getConfigManager().getFallbackLanguages()) {
            if (fb != null && !searchLangs.contains(fb.toLowerCase())) {
                searchLangs.add(fb.toLowerCase());
            }
        }
        String defaultLang = plugin.getConfigManager().getDefaultLanguage().toLowerCase();
        if (!searchLangs.contains(defaultLang)) {
            searchLangs.add(defaultLang);
        }

        for (String lang : searchLangs) {
            Map<String, Integer> lineMap = lineNumbers.get(lang);
            if (lineMap != null && lineMap.containsKey(key)) {
                return lineMap.get(key);
            }
        }
        return -1;
    }

    public String processText(Player player, String text) {
        if (text == null) return "";
        String result = text;
        
        // Handle standard strings containing lang:key
        if (result.contains("lang:")) {
            // The contains check skips the regex pass for text without tokens.
            Matcher matcher = LANG_KEY_PATTERN.matcher(result);
            StringBuilder sb = new StringBuilder();
            while (matcher.find()) {
                String key = matcher.group(1);
                String replacement = getRawMessage(player, key);
                // An unresolved token stays in the text as written, such as "lang:missing.key".
                if (replacement.isEmpty()) {
                    replacement = matcher.group(0);
                }
                // Quoting keeps "$" and "\" in translations literal instead of being read as group
                // references.
                matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
            }
            matcher.appendTail(sb);
            result = sb.toString();
        }
        return result;
    }

    public Component getMessage(Player player, String key, Map<String, String> placeholders) {
        // A missing key yields "", which is parsed as it is.
        return TextUtil.parse(getRawMessage(player, key), placeholders);
    }
    /**
     * A null player skips detection, so the default language is tried first, then the fallbacks.
     */
    public Component getMessage(String key, Map<String, String> placeholders) { return getMessage(null, key, placeholders); }
    public Component getMessage(String key) { return getMessage(null, key, new HashMap<>()); }

    public void send(Player player, String key, Map<String, String> placeholders) {
        Platform.get().send(player, getMessage(player, key, placeholders));
    }
    public void send(Player player, String key) { send(player, key, new HashMap<>()); }

    public void sendWithPrefix(Player player, String key, Map<String, String> placeholders) {
        // A missing prefix key gives "" and the message goes out alone; unlike getMessage, the
        // player is also passed to this parse.
        String prefix = getRawMessage(player, "prefix");
        String msg = getRawMessage(player, key);
        // Prefix and message are parsed together as one text
        Platform.get().send(player, TextUtil.parse(prefix + msg, player, placeholders));
    }
    public void sendWithPrefix(Player player, String key) { sendWithPrefix(player, key, new HashMap<>()); }
}
