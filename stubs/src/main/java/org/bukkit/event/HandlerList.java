// Stand-in for the Bukkit API: HandlerList, for the AxoMobs stand-in server.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

/** The listeners of one event class (and of its subclasses that share it). */
public class HandlerList {

    /** One listener method: the executor calls it, checking the event's class itself. */
    public record Registration(Listener listener, Plugin plugin, EventPriority priority,
                               boolean ignoreCancelled, Consumer<Event> executor) {}

    private static final List<HandlerList> ALL = new CopyOnWriteArrayList<>();

    private final List<Registration> registrations = new CopyOnWriteArrayList<>();

    public HandlerList() {
        ALL.add(this);
    }

    /**
     * Registering an equal Registration twice keeps both copies here, unlike Bukkit's HandlerList,
     * which throws IllegalStateException when a listener is already registered at that priority.
     */
    public synchronized void register(Registration registration) {
        List<Registration> sorted = new ArrayList<>(registrations);
        sorted.add(registration);
        sorted.sort(Comparator.comparing(Registration::priority)); // stable: registration order within a priority
        registrations.clear();
        registrations.addAll(sorted);
    }

    /** Ordered LOWEST to MONITOR, in registration order within a priority. */
    public List<Registration> getRegistrations() {
        return List.copyOf(registrations);
    }

    public static void unregisterAll(Listener listener) {
        for (HandlerList list : ALL) list.registrations.removeIf(r -> r.listener() == listener);
    }

    public static void unregisterAll(Plugin plugin) {
        for (HandlerList list : ALL) list.registrations.removeIf(r -> r.plugin() == plugin);
    }
}
