// Stand-in for the Bukkit API: Event, for the AxoMobs stand-in server.
package org.bukkit.event;

public abstract class Event {

    /**
     * Stored but never read, unlike Bukkit's Event, which exposes it through isAsynchronous.
     */
    private final boolean async;

    public Event() {
        this(false);
    }

    public Event(boolean isAsync) {
        this.async = isAsync;
    }

    public String getEventName() {
        return getClass().getSimpleName();
    }

    public abstract HandlerList getHandlers();
}
