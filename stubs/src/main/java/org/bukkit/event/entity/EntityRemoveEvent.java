// Stand-in for the Bukkit API: EntityRemoveEvent, for the AxoMobs stand-in server.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.HandlerList;

public class EntityRemoveEvent extends EntityEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    /**
     * Never read, whereas Bukkit's EntityRemoveEvent offers getCause.
     */
    private final Cause cause;

    public EntityRemoveEvent(Entity what, Cause cause) {
        super(what);
        this.cause = cause;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    public enum Cause {
        DEATH, HIT, PLAYER_QUIT, PLUGIN, UNLOAD
    }
}
