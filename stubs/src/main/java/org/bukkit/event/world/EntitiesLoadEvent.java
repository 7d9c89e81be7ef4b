// Stand-in for the Bukkit API: EntitiesLoadEvent, for the AxoMobs stand-in server.
package org.bukkit.event.world;

import java.util.Collections;
import java.util.List;

import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class EntitiesLoadEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();

    /**
     * Never read, whereas Bukkit's version extends ChunkEvent and offers getChunk.
     */
    private final Chunk chunk;
    private final List<Entity> entities;

    public EntitiesLoadEvent(Chunk chunk, List<Entity> entities) {
        this.chunk = chunk;
        this.entities = entities;
    }

    public List<Entity> getEntities() {
        return Collections.unmodifiableList(entities);
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
