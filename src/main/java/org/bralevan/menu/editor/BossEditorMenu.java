/*
 * Builds the boss editor's placeholder map by taking the mob editor's map and adding phase and
 * ability counts.
 */
package org.bralevan.menu.editor;

import java.util.Map;

import org.bralevan.mob.MobDefinition;

/**
 * Placeholders shown by menus/boss-editor.yml: the mob editor's, plus phase and ability counts.
 */
public class BossEditorMenu {

    public static Map<String, String> buildPlaceholders(MobDefinition def) {
        Map<String, String> ph = MobEditorMenu.buildPlaceholders(def);
        // A missing phase config, phase list or ability list counts as 0; three phases show as
        // "3".
        ph.put("%phases%", String.valueOf(def.getPhaseConfig() != null && def.getPhaseConfig().getPhases() != null
                ? def.getPhaseConfig().getPhases().size() : 0));
        ph.put("%abilities%", String.valueOf(def.getAbilities() != null ? def.getAbilities().size() : 0));
        return ph;
    }
}
