/*
 * Shared base for the AxoMobs tests. It starts the plug-in on a chosen platform with optional
 * companion plug-ins, and subclasses drive it with text commands through `run`, reading back
 * output lines, `entities` lines and data files. Plug-in classes are reached through the plug-in's
 * own class loader, since the API and event types live there. `api` calls AxoMobsAPI statics, and
 * `listen` hooks an event's HandlerList directly.
 */
package org.bralevan.jobs;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bralevan.StandinTest;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;

/** Runs AxoMobs (target/classes) in the stand-in server, one server per test, and reads what it prints. */
abstract class JobTest extends StandinTest {

    /**
     * Lets tests pass companion plug-in names as varargs and rethrows IOException unchecked.
     */
    void start(String platform, String... with) {
        try {
            start(platform, List.of(with));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Everything printed since start, joined one entry per line.
     */
    String out() {
        return String.join("\n", server.output());
    }

    /** The `entities` line of #id ("" when gone). */
    String entity(int id) {
        // The trailing space in the "#id " prefix keeps #1 from matching #12.
        return Arrays.stream(run("entities").split("\n")).filter(l -> l.startsWith("[entities] #" + id + " ")).findFirst().orElse("");
    }

    /** The newest entity of a type, as "#id". */
    String newest(String type) {
        // The last matching line wins, and the result stays null when nothing matches.
        String id = null;
        for (String l : run("entities").split("\n")) {
            if (l.contains(" " + type + " at ") && l.startsWith("[entities] #")) id = l.split(" ")[1];
        }
        return id;
    }

    static int count(String text, String part) {
        // The -1 limit keeps trailing empty pieces, so a match at the very end still counts. For
        // example, "ab ab" split on "ab" gives three pieces, so the count is 2.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    /** A file under the plug-in's data folder. */
    File data(String path) {
        return new File(dir, "plugins/AxoMobs/" + path);
    }

    /** Replaces text in a data file (which must hold it). */
    void edit(String path, String from, String to) throws IOException {
        String text = read(path);
        // Fails the test when the text is absent, so a changed default cannot leave the edit
        // silently unapplied.
        has(text, from);
        write(path, text.replace(from, to));
    }

    Class<?> pluginClass(String name) throws ClassNotFoundException {
        // Loading through the plug-in's loader returns the same Class objects the plug-in itself
        // uses.
        return Class.forName(name, true, server.plugin().getClass().getClassLoader());
    }

    /** Calls a static method of the plug-in's AxoMobsAPI by name and argument count. */
    Object api(String name, Object... args) throws Exception {
        for (Method m : pluginClass("org.bralevan.api.AxoMobsAPI").getMethods()) {
            // The first method with a matching name and arity is invoked as a static, so overloads
            // are told apart only by argument count.
            if (m.getName().equals(name) && m.getParameterCount() == args.length) return m.invoke(null, args);
        }
        throw new NoSuchMethodException(name);
    }

    /** Listens to an AxoMobs event (org.bralevan.api.event.name), cancelling the first `cancel` ones; returns what was received. */
    List<Object> listen(String name, int cancel) throws Exception {
        List<Object> seen = new ArrayList<>();
        HandlerList handlers = (HandlerList) pluginClass("org.bralevan.api.event." + name).getMethod("getHandlerList").invoke(null);
        // The returned list fills as events arrive, so callers read its size after the actions
        // that fire them.
        handlers.register(new HandlerList.Registration(new Listener() { }, server.plugin(), EventPriority.LOW, false, e -> {
            seen.add(e);
            // A cancel of 1 cancels only the first event received, and 0 cancels none.
            if (seen.size() <= cancel) ((Cancellable) e).setCancelled(true);
        }));
        return seen;
    }
}
