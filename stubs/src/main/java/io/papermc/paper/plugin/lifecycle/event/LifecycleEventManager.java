// Stand-in for the Paper API: LifecycleEventManager, for the AxoMobs stand-in server.
package io.papermc.paper.plugin.lifecycle.event;

import io.papermc.paper.plugin.lifecycle.event.handler.LifecycleEventHandler;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEventType;

public interface LifecycleEventManager<O> {
    <E extends LifecycleEvent> void registerEventHandler(LifecycleEventType<E> eventType, LifecycleEventHandler<? super E> handler);
}
