package org.bralevan.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bralevan.standin.StandinServer;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/** Runs AxoMobs (target/classes) in the stand-in server, one server per test, and reads what it prints. */
abstract class JobTest {

    @TempDir
    File dir;
    StandinServer server;

    void start(String platform, String... with) {
        server = StandinServer.start(new StandinServer.Options(platform, List.of(with), dir, new File("target/classes"), null));
    }

    /** Runs console lines (one tick after each); returns what they printed. */
    String run(String... lines) {
        return Arrays.stream(lines).flatMap(l -> server.run(l).stream()).collect(Collectors.joining("\n"));
    }

    String out() {
        return String.join("\n", server.output());
    }

    /** The `entities` line of #id ("" when gone). */
    String entity(int id) {
        return Arrays.stream(run("entities").split("\n")).filter(l -> l.startsWith("[entities] #" + id + " ")).findFirst().orElse("");
    }

    /** The newest entity of a type, as "#id". */
    String newest(String type) {
        String id = null;
        for (String l : run("entities").split("\n")) {
            if (l.contains(" " + type + " at ") && l.startsWith("[entities] #")) id = l.split(" ")[1];
        }
        return id;
    }

    static void has(String text, String... parts) {
        for (String part : parts) assertTrue(text.contains(part), () -> "expected '" + part + "' in:\n" + text);
    }

    static void lacks(String text, String... parts) {
        for (String part : parts) assertFalse(text.contains(part), () -> "unexpected '" + part + "' in:\n" + text);
    }

    static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    /** A file under the plug-in's data folder. */
    File data(String path) {
        return new File(dir, "plugins/AxoMobs/" + path);
    }

    String read(String path) throws IOException {
        return Files.readString(data(path).toPath());
    }

    void write(String path, String text) throws IOException {
        data(path).getParentFile().mkdirs();
        Files.writeString(data(path).toPath(), text, StandardCharsets.UTF_8);
    }

    /** Replaces text in a data file (which must hold it). */
    void edit(String path, String from, String to) throws IOException {
        String text = read(path);
        has(text, from);
        write(path, text.replace(from, to));
    }

    Class<?> pluginClass(String name) throws ClassNotFoundException {
        return Class.forName(name, true, server.plugin().getClass().getClassLoader());
    }

    /** Calls a static method of the plug-in's AxoMobsAPI by name and argument count. */
    Object api(String name, Object... args) throws Exception {
        for (Method m : pluginClass("org.bralevan.api.AxoMobsAPI").getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) return m.invoke(null, args);
        }
        throw new NoSuchMethodException(name);
    }

    /** Listens to an AxoMobs event (org.bralevan.api.event.name), cancelling the first `cancel` ones; returns what was received. */
    List<Object> listen(String name, int cancel) throws Exception {
        List<Object> seen = new ArrayList<>();
        HandlerList handlers = (HandlerList) pluginClass("org.bralevan.api.event." + name).getMethod("getHandlerList").invoke(null);
        handlers.register(new HandlerList.Registration(new Listener() { }, server.plugin(), EventPriority.LOW, false, e -> {
            seen.add(e);
            if (seen.size() <= cancel) ((Cancellable) e).setCancelled(true);
        }));
        return seen;
    }

    @AfterEach
    void stopServer() {
        if (server == null) return;
        server.stop();
        List<String> errors = server.output().stream().filter(l -> l.startsWith("[ERROR]")).toList();
        assertEquals(List.of(), errors, () -> out());
    }
}
