// Stand-in for the Paper API: LifecycleEvent, for the AxoMobs stand-in server.
package io.papermc.paper.plugin.lifecycle.event;

public interface LifecycleEvent {
}
