// Stand-in for the Paper API: LifecycleEventType, for the AxoMobs stand-in server.
package io.papermc.paper.plugin.lifecycle.event.types;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEvent;

/**
 * A class with one type parameter here, unlike Paper, where this is an interface also typed by
 * owner.
 */
public final class LifecycleEventType<E extends LifecycleEvent> {
    private final String name;

    LifecycleEventType(String name) {
        this.name = name;
    }

    public String name() { return name; }
}
