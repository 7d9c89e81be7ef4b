// Stand-in for the Paper API: ReloadableRegistrarEvent, for the AxoMobs stand-in server.
package io.papermc.paper.plugin.lifecycle.event.registrar;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEvent;

public interface ReloadableRegistrarEvent<R> extends LifecycleEvent {
    /**
     * No cause() here, unlike Paper, whose event also tells an initial load from a reload.
     */
    R registrar();
}
