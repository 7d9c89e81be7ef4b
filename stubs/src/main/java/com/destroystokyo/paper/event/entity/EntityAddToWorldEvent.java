// Stand-in for the Paper API: EntityAddToWorldEvent (an entity joins a world), for the AxoMobs stand-in server.
package com.destroystokyo.paper.event.entity;

import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.event.HandlerList;
import org.bukkit.event.entity.EntityEvent;

public class EntityAddToWorldEvent extends EntityEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    /**
     * Stored but unread: unlike Paper's event, this stub lacks getWorld().
     */
    private final World world;

    public EntityAddToWorldEvent(Entity entity, World world) {
        super(entity);
        this.world = world;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
