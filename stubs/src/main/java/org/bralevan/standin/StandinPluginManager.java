// Stand-in server: the plugin manager (plug-ins by name, @EventHandler registration into HandlerLists, event dispatch by priority).
package org.bralevan.standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.PluginClassLoader;

public final class StandinPluginManager implements PluginManager {
    private final StandinServer server;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();

    StandinPluginManager(StandinServer server) {
        this.server = server;
    }

    void add(Plugin plugin) { plugins.put(plugin.getName(), plugin); }

    void remove(Plugin plugin) { plugins.remove(plugin.getName(), plugin); }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Bukkit throws IllegalPluginAccessException here; this stub throws IllegalStateException
        // with the same message.
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        Set<Method> methods = new LinkedHashSet<>();
        for (Method m : listener.getClass().getMethods()) methods.add(m);
        for (Method m : listener.getClass().getDeclaredMethods()) methods.add(m);
        for (Method method : methods) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.isBridge() || method.isSynthetic()) continue;
            if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                plugin.getLogger().severe("Attempted to register an invalid EventHandler method signature \"" + method + "\" in " + listener.getClass());
                continue;
            }
            Class<? extends Event> type = method.getParameterTypes()[0].asSubclass(Event.class);
            method.setAccessible(true);
            handlerList(type).register(new HandlerList.Registration(listener, plugin, handler.priority(), handler.ignoreCancelled(), event -> {
                if (!type.isInstance(event)) return;
                try {
                    method.invoke(listener, event);
                } catch (InvocationTargetException e) {
                    throw new EventException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new EventException(e);
                }
            }));
        }
    }

    /** The HandlerList from the static getHandlerList() of the event class or the nearest superclass that declares it. */
    private static HandlerList handlerList(Class<?> type) {
        for (Class<?> c = type; c != null && c != Event.class; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod("getHandlerList");
                if (Modifier.isStatic(m.getModifiers())) {
                    m.setAccessible(true);
                    return (HandlerList) m.invoke(null);
                }
            } catch (NoSuchMethodException ignored) {
                // Try the superclass.
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot read the handler list of " + c.getName(), e);
            }
        }
        throw new IllegalStateException("Unable to find handler list for event " + type.getName() + ". Static getHandlerList method required!");
    }

    private static final class EventException extends RuntimeException {
        EventException(Throwable cause) { super(cause); }
    }

    /** Calls the listeners LOWEST to MONITOR; ignoreCancelled ones skip a cancelled event; a failing listener is reported. */
    @Override
    public void callEvent(Event event) {
        // No thread check is made, whereas Bukkit throws IllegalStateException for a synchronous
        // event called off the main thread or an asynchronous one called on it.
        for (HandlerList.Registration r : event.getHandlers().getRegistrations()) {
            if (!r.plugin().isEnabled()) continue;
            if (r.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                r.executor().accept(event);
            } catch (Throwable t) {
                Throwable cause = t instanceof EventException && t.getCause() != null ? t.getCause() : t;
                server.printError("Could not pass event " + event.getEventName() + " to " + r.plugin().getDescription().getFullName(), cause);
            }
        }
    }

    @Override public Plugin getPlugin(String name) { return plugins.get(name); }
    @Override public Plugin[] getPlugins() { return plugins.values().toArray(new Plugin[0]); }

    @Override
    public boolean isPluginEnabled(String name) {
        Plugin plugin = plugins.get(name);
        return plugin != null && plugin.isEnabled();
    }

    /** onDisable, then its tasks are cancelled and its listeners and commands dropped. */
    @Override
    public void disablePlugin(Plugin plugin) {
        // No PluginDisableEvent is fired, unlike Bukkit; and where Bukkit does nothing for a
        // plug-in already disabled, its tasks, listeners and commands are still dropped below.
        if (plugin instanceof StandinServer.ProvidedPlugin provided) {
            provided.enabled = false;
        } else if (plugin instanceof JavaPlugin java && java.isEnabled()) {
            java.getLogger().info("Disabling " + java.getDescription().getFullName());
            try {
                ((PluginClassLoader) java.getClass().getClassLoader()).setEnabled(false);
            } catch (Throwable t) {
                server.printError("Error occurred while disabling " + java.getDescription().getFullName(), t);
            }
        }
        server.scheduler().cancelTasks(plugin);
        HandlerList.unregisterAll(plugin);
        server.commands().unregister(plugin);
    }
}
