// Stand-in for the Bukkit server: the ItemMeta every ItemStack carries (name, lore, persistent data).
package org.bralevan.standin.item;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;

public class StandinItemMeta implements ItemMeta {

    /** Section-sign text with §x§r§r§g§g§b§b hex colours, as Spigot's string methods use. */
    public static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.builder()
            .character('§').hexColors().useUnusualXRepeatedCharacterHexFormat().build();

    private Component name;
    private List<Component> lore;
    private StandinDataContainer data = new StandinDataContainer();

    @Override
    public boolean hasDisplayName() { return name != null; }

    @Override
    public Component displayName() { return name; }

    @Override
    public void displayName(Component name) { this.name = name; }

    @Override
    public void setDisplayName(String name) {
        this.name = name == null || name.isEmpty() ? null : LEGACY.deserialize(name);
    }

    @Override
    public boolean hasLore() { return lore != null && !lore.isEmpty(); }

    @Override
    public List<Component> lore() { return lore == null ? null : new ArrayList<>(lore); }

    @Override
    public void lore(List<? extends Component> lore) {
        this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore);
    }

    @Override
    public void setLore(List<String> lore) {
        lore(lore == null ? null : lore.stream().map(line -> (Component) LEGACY.deserialize(line == null ? "" : line)).toList());
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() { return data; }

    public boolean isEmpty() { return name == null && lore == null && data.isEmpty(); }

    @Override
    public StandinItemMeta clone() {
        StandinItemMeta copy = new StandinItemMeta();
        copy.name = name;
        copy.lore = lore == null ? null : new ArrayList<>(lore);
        copy.data = data.copy();
        return copy;
    }

    /** The YAML form: display-name and lore as MiniMessage text, persistent-data as StandinDataContainer#toMap. */
    public Map<String, Object> serialize() {
        // Paper's meta serializes the name and lore as JSON text, adds a meta-type entry and keeps
        // persistent data under PublicBukkitValues; this map uses MiniMessage text and a
        // persistent-data key instead, and deserialize reads only this form.
        Map<String, Object> map = new LinkedHashMap<>();
        MiniMessage mm = MiniMessage.miniMessage();
        if (name != null) map.put("display-name", mm.serialize(name));
        if (lore != null) map.put("lore", new ArrayList<>(lore.stream().map(mm::serialize).toList()));
        if (!data.isEmpty()) map.put("persistent-data", data.toMap());
        return map;
    }

    public static StandinItemMeta deserialize(Map<?, ?> map) {
        StandinItemMeta meta = new StandinItemMeta();
        MiniMessage mm = MiniMessage.miniMessage();
        Object name = map.get("display-name");
        if (name != null) meta.name = mm.deserialize(name.toString());
        if (map.get("lore") instanceof List<?> lines) {
            meta.lore(lines.stream().map(line -> mm.deserialize(String.valueOf(line))).toList());
        }
        Object data = map.get("persistent-data");
        if (data instanceof ConfigurationSection section) data = section.getValues(false);
        if (data instanceof Map<?, ?> entries) meta.data = StandinDataContainer.fromMap(entries);
        return meta;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StandinItemMeta m && Objects.equals(m.name, name) && Objects.equals(m.lore, lore)
                && m.data.equals(data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, lore, data);
    }

    @Override
    public String toString() {
        return serialize().toString();
    }
}
