/*
 * Turns a mob definition into the text values the mob editor menu shows: identity, base
 * attributes, level range, spawn chance, on/off flags and the number of drops. Small helpers
 * format attributes, booleans and numbers, so whole values show without a decimal part.
 */
package org.bralevan.menu.editor;

import java.util.HashMap;
import java.util.Map;

import org.bralevan.level.LevelConfig;
import org.bralevan.mob.MobDefinition;
import org.bukkit.attribute.Attribute;

/**
 * Placeholders shown by menus/mob-editor.yml. The menu itself is the configured one; MenuManager
 * handles its clicks.
 */
public class MobEditorMenu {

    /**
     * Keys carry their percent signs, as TextUtil.parse expects.
     */
    public static Map<String, String> buildPlaceholders(MobDefinition def) {
        Map<String, String> ph = new HashMap<>();
        ph.put("%id%", def.getId());
        ph.put("%name%", def.getName() != null ? def.getName() : def.getId());
        ph.put("%type%", def.getType() != null ? def.getType().name() : "?");
        ph.put("%health%", attribute(def, Attribute.MAX_HEALTH));
        ph.put("%damage%", attribute(def, Attribute.ATTACK_DAMAGE));
        ph.put("%speed%", attribute(def, Attribute.MOVEMENT_SPEED));
        ph.put("%armor%", attribute(def, Attribute.ARMOR));
        LevelConfig level = def.getLevelConfig();
        // Shows a range such as "1 - 10" only when levels are enabled; a null or disabled level
        // config shows "Desactivado".
        ph.put("%level_range%", level != null && level.isEnabled() ? level.getMin() + " - " + level.getMax() : "Desactivado");
        ph.put("%spawn_chance%", number(def.getSpawnChance()));
        ph.put("%nametag%", onOff(def.getDisplayConfig() != null && def.getDisplayConfig().isShowName()));
        ph.put("%bossbar%", onOff(def.getBossBarConfig() != null && def.getBossBarConfig().isEnabled()));
        // A null drop table counts as 0 drops.
        ph.put("%drops%", String.valueOf(def.getDropTable() != null ? def.getDropTable().getEntries().size() : 0));
        return ph;
    }

    /**
     * An attribute the mob file does not set keeps the entity type's vanilla value.
     */
    private static String attribute(MobDefinition def, Attribute attribute) {
        Double value = def.getBaseAttributes().get(attribute);
        return value != null ? number(value) : "Por defecto";
    }

    private static String onOff(boolean on) {
        // The color tags are part of the returned text and are rendered when the menu text is
        // parsed.
        return on ? "<green>Activado" : "<red>Desactivado";
    }

    /**
     * 100.0 shows as "100", 0.28 stays "0.28".
     */
    private static String number(double value) {
        // Only whole values with a magnitude below 1e15 take the long path. Values such as 2.5,
        // 1e20 or NaN keep String.valueOf and show as "2.5", "1.0E20" and "NaN".
        return value == Math.rint(value) && Math.abs(value) < 1e15 ? String.valueOf((long) value) : String.valueOf(value);
    }
}
