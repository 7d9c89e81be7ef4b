/*
 * Cancellable Bukkit event carrying the tracked mob instance, the hitting entity and a damage
 * amount fixed at construction. Listeners can read these values and set the cancel flag, which the
 * firing code reads after dispatch. The damage field is final with no setter, so this event cannot
 * change the amount.
 */
package org.bralevan.api.event;

import org.bralevan.mob.MobInstance;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired when an entity hits a tracked AxoMobs mob. Cancelling it cancels the hit.
 */
public class AxoMobDamageEvent extends Event implements Cancellable {

    private static final HandlerList HANDLERS = new HandlerList();

    private final MobInstance mob;
    private final Entity damager;
    private final double damage;
    /**
     * False until a listener calls setCancelled(true).
     */
    private boolean cancelled;

    public AxoMobDamageEvent(MobInstance mob, Entity damager, double damage) {
        this.mob = mob;
        this.damager = damager;
        this.damage = damage;
    }

    public MobInstance getMob() {
        return mob;
    }

    public Entity getDamager() {
        return damager;
    }

    /**
     * The final damage of the hit as seen when the event fired.
     */
    public double getDamage() {
        return damage;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
