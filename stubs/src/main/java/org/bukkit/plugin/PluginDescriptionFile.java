// Stand-in for the Bukkit API: PluginDescriptionFile (what plugin.yml says), for the AxoMobs stand-in server.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();

    public PluginDescriptionFile(String name, String version, String main) {
        this.name = name;
        this.version = version;
        this.main = main;
    }

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream yaml) {
        Map<String, Object> map = new Yaml().load(yaml);
        // Bukkit throws InvalidDescriptionException for a bad plugin.yml and also requires
        // version; this stub throws IllegalArgumentException and lets a missing version become an
        // empty string.
        if (map == null || map.get("name") == null || map.get("main") == null) {
            throw new IllegalArgumentException("plugin.yml needs name and main");
        }
        name = String.valueOf(map.get("name"));
        version = String.valueOf(map.getOrDefault("version", ""));
        main = String.valueOf(map.get("main"));
        if (map.get("commands") instanceof Map<?, ?> cmds) {
            cmds.forEach((key, value) -> commands.put(String.valueOf(key),
                    value instanceof Map<?, ?> m ? (Map<String, Object>) m : Map.of()));
        }
    }

    public String getName() { return name; }
    public String getVersion() { return version; }
    public String getMain() { return main; }
    public String getFullName() { return name + " v" + version; }
    public Map<String, Map<String, Object>> getCommands() { return commands; }
}
