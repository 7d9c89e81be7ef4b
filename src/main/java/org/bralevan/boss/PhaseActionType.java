/*
 * The kinds of action a boss phase can name; each PhaseAction pairs one of them with its value
 * text.
 */
package org.bralevan.boss;

/**
 * The actions a boss phase can run. Config names are matched in any case.
 */
public enum PhaseActionType {
    PLAY_SOUND,
    BROADCAST,
    CHANGE_DAMAGE,
    CHANGE_SPEED,
    CHANGE_NAME,
    SPAWN_MINIONS,
    EFFECT
}
