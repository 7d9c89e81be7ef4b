/*
 * Base for tests that boot a StandinServer. A subclass writes config files into a fresh data
 * folder, then starts the server with target/classes as the plug-in. It drives the server with
 * console lines and checks the printed text with has and lacks. After each test the server is
 * stopped, and the test fails if any output line starts with "[ERROR]". The yaml helper and the
 * assertions are static, so tests that never start a server can use them too.
 */
package org.bralevan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bralevan.standin.StandinServer;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Base of the rule tests that need a server: AxoMobs (target/classes) runs in the stand-in server in its own
 * class loader; the test's own copies of the plug-in classes may use the server's world and players.
 */
public abstract class StandinTest {

    /**
     * JUnit gives each test its own temporary directory, so files written by one test never reach
     * another.
     */
    @TempDir
    protected File dir;
    protected StandinServer server;

    /** Writes data files (path, text, path, text, ...) under plugins/AxoMobs, then starts the server. */
    protected void start(String platform, List<String> with, String... files) throws IOException {
        // files must hold an even number of values taken as path/text pairs. With an odd count,
        // the last path has no text and the index past the end throws.
        for (int i = 0; i < files.length; i += 2) write(files[i], files[i + 1]);
        // The plug-in is loaded from target/classes, so the main code must be compiled before
        // these tests run.
        server = StandinServer.start(new StandinServer.Options(platform, with, dir, new File("target/classes"), null));
    }

    /** Runs console lines (one tick after each); returns what they printed. */
    protected String run(String... lines) {
        // Each line's output is flattened in order and joined with newlines, so run(a, b) returns
        // a's lines followed by b's.
        return Arrays.stream(lines).flatMap(l -> server.run(l).stream()).collect(Collectors.joining("\n"));
    }

    /** The console id ("#3") of the first entity whose `entities` line holds the text. */
    protected String id(String part) {
        String line = run("entities").lines().filter(l -> l.contains(part)).findFirst().orElseThrow(() -> new AssertionError("no " + part));
        // The id is the second space-separated word of the matched line.
        return line.split(" ")[1];
    }

    protected void write(String path, String text) throws IOException {
        File file = new File(dir, "plugins/AxoMobs/" + path);
        // mkdirs creates nested folders such as mobs/bosses before the write.
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    protected String read(String path) throws IOException {
        return Files.readString(new File(dir, "plugins/AxoMobs/" + path).toPath());
    }

    public static YamlConfiguration yaml(String text) {
        YamlConfiguration yaml = new YamlConfiguration();
        try {
            yaml.loadFromString(text);
        } catch (InvalidConfigurationException e) {
            // The checked parse error is rethrown unchecked, so callers need no throws clause and
            // bad YAML fails the test at once.
            throw new IllegalArgumentException(e);
        }
        return yaml;
    }

    public static void has(String text, String... parts) {
        for (String part : parts) assertTrue(text.contains(part), () -> "expected '" + part + "' in:\n" + text);
    }

    public static void lacks(String text, String... parts) {
        for (String part : parts) assertFalse(text.contains(part), () -> "unexpected '" + part + "' in:\n" + text);
    }

    @AfterEach
    void stopServer() {
        // server is null when the test never called start, as in pure parsing tests.
        if (server == null) return;
        server.stop();
        // The expected value is an empty list, so any error line fails the test, and the message
        // prints the whole server output.
        assertEquals(List.of(), server.output().stream().filter(l -> l.startsWith("[ERROR]")).toList(),
                () -> String.join("\n", server.output()));
    }
}
