/*
 * Lists the events that can start an ability, and turns config text into one of them.
 */
package org.bralevan.mob;

import java.util.Locale;

/**
 * When an ability runs. TIMER runs every second from LeashTask; the others come from the damage,
 * death, kill and interact listeners.
 */
public enum TriggerType {
    TIMER,
    DAMAGED,
    LOW_HEALTH,
    DEATH,
    KILL_PLAYER,
    INTERACT;

    /**
     * Ignores case and surrounding spaces and reads '-' as '_', so "low-health" gives LOW_HEALTH.
     * Returns null for null or an unknown name; AbilityConfig then falls back to TIMER.
     */
    public static TriggerType parse(String name) {
        if (name == null) return null;
        try {
            // valueOf matches exactly, so the text is normalized first; " Kill-Player " becomes
            // KILL_PLAYER. Locale.ROOT keeps the upper-casing independent of the server locale.
            return valueOf(name.trim().toUpperCase(Locale.ROOT).replace('-', '_'));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
