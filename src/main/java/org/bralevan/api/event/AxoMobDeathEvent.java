/*
 * Notification event holding the dying mob's instance and its killer, if there is one; it cannot
 * be cancelled. It fires before drops and untracking, so listeners still see the instance's state
 * as it was at death.
 */
package org.bralevan.api.event;

import org.bralevan.mob.MobInstance;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired when a tracked AxoMobs mob dies, before its drops are processed and it is untracked.
 */
public class AxoMobDeathEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();

    private final MobInstance mob;
    private final Player killer;

    public AxoMobDeathEvent(MobInstance mob, Player killer) {
        this.mob = mob;
        this.killer = killer;
    }

    public MobInstance getMob() {
        return mob;
    }

    /**
     * Null unless a player killed the mob.
     */
    public Player getKiller() {
        return killer;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
