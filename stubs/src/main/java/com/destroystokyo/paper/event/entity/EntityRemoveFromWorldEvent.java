// Stand-in for the Paper API: EntityRemoveFromWorldEvent (an entity leaves a world (removed or unloaded)), for the AxoMobs stand-in server.
package com.destroystokyo.paper.event.entity;

import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.event.HandlerList;
import org.bukkit.event.entity.EntityEvent;

public class EntityRemoveFromWorldEvent extends EntityEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    /**
     * The world is stored but never exposed, unlike Paper's event, which offers getWorld().
     */
    private final World world;

    public EntityRemoveFromWorldEvent(Entity entity, World world) {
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
