/*
 * Cancellable Bukkit event holding the generator definition that is about to spawn. Listeners flip
 * the cancel flag, and the caller checks it after dispatch. One static handler list is shared by
 * all instances and is returned by both getHandlers and getHandlerList, as Bukkit needs for
 * registration.
 */
package org.bralevan.api.event;

import org.bralevan.generator.GeneratorDefinition;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired when a standard generator is about to spawn its mob. Cancelling it skips that spawn.
 */
public class AxoGeneratorActivateEvent extends Event implements Cancellable {

    private static final HandlerList HANDLERS = new HandlerList();

    private final GeneratorDefinition generator;
    /**
     * False by default, so the spawn goes ahead when no listener acts.
     */
    private boolean cancelled;

    public AxoGeneratorActivateEvent(GeneratorDefinition generator) {
        this.generator = generator;
    }

    public GeneratorDefinition getGenerator() {
        return generator;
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
