// Stand-in for the Bukkit API: EntityDamageEvent, for the AxoMobs stand-in server.
package org.bukkit.event.entity;

import org.bukkit.damage.DamageSource;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/** Damage an entity takes. This stand-in applies no armour, so the final damage is the damage. */
public class EntityDamageEvent extends EntityEvent implements Cancellable {

    private static final HandlerList HANDLERS = new HandlerList();

    private final DamageCause cause;
    private final DamageSource damageSource;
    /**
     * No setter exists here, so listeners cannot change the damage, unlike Bukkit's setDamage.
     */
    private double damage;

    public EntityDamageEvent(Entity damagee, DamageCause cause, DamageSource damageSource, double damage) {
        super(damagee);
        this.cause = cause;
        this.damageSource = damageSource;
        this.damage = damage;
    }

    public double getDamage() {
        return damage;
    }

    public double getFinalDamage() {
        return damage;
    }

    public DamageCause getCause() {
        return cause;
    }

    public DamageSource getDamageSource() {
        return damageSource;
    }

    private boolean cancelled;

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    public enum DamageCause {
        ENTITY_ATTACK, BLOCK_EXPLOSION, ENTITY_EXPLOSION, LIGHTNING, CUSTOM
    }
}
