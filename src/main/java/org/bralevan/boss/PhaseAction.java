package org.bralevan.boss;

/**
 * One action of a boss phase. The value is read according to the type, e.g. a sound key, a
 * message, a number, "id:count" or "effect[:seconds[:amplifier]]".
 */
public record PhaseAction(PhaseActionType type, String value) {
}
