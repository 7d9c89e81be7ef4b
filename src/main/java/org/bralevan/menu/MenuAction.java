/*
 * Lists the actions a menu item can trigger, with lenient parsing from config text.
 */
package org.bralevan.menu;

public enum MenuAction {
    OPEN_MENU,
    CLOSE,
    COMMAND,
    EDIT_NAME,
    EDIT_ATTRIBUTE,
    EDIT_LEVEL,
    TOGGLE_BOSSBAR,
    EDIT_DISPLAY,
    EDIT_DROPS,
    EDIT_BOSSBAR,
    EDIT_PHASES,
    EDIT_ABILITIES,
    EDIT_TIMEOUTS,
    CREATE_MOB,
    CREATE_BOSS,
    CREATE_GENERATOR,
    SAVE,
    CANCEL,
    CONFIRM,
    SAVE_EQUIPMENT,
    EQUIPMENT_SLOT,
    EDIT_SPAWN_CHANCE,
    BACK,
    NONE;

    /**
     * Matching ignores case and treats hyphens as underscores, so "open-menu" gives OPEN_MENU.
     * Null, empty or unknown text gives NONE.
     */
    public static MenuAction fromString(String s) {
        if (s == null || s.isEmpty()) return NONE;
        try {
            return valueOf(s.toUpperCase().replace("-", "_"));
        } catch (IllegalArgumentException e) {
            return NONE;
        }
    }
}
