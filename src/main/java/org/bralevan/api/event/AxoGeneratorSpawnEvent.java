/*
 * Notification event pairing a generator definition with the mob it produced. It has no cancel
 * flag, so listeners can only react. As with the other events, one static handler list serves both
 * getHandlers and the static getHandlerList.
 */
package org.bralevan.api.event;

import org.bralevan.generator.GeneratorDefinition;
import org.bralevan.mob.MobInstance;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired after a generator has spawned a mob.
 */
public class AxoGeneratorSpawnEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();

    private final GeneratorDefinition generator;
    private final MobInstance mob;

    public AxoGeneratorSpawnEvent(GeneratorDefinition generator, MobInstance mob) {
        this.generator = generator;
        this.mob = mob;
    }

    public GeneratorDefinition getGenerator() {
        return generator;
    }

    public MobInstance getMob() {
        return mob;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
