// Stand-in for the Bukkit API: EntityEvent, for the AxoMobs stand-in server.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.Event;

public abstract class EntityEvent extends Event {

    protected Entity entity;

    public EntityEvent(Entity entity) {
        this.entity = entity;
    }

    /**
     * Bukkit's EntityEvent also offers getEntityType, which is absent here.
     */
    public Entity getEntity() {
        return entity;
    }
}
