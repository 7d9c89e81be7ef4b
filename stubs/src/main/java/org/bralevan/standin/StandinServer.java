// Stand-in server: the hub (org.bukkit.Server) holding the world, players, plug-ins, scheduler, commands and console output.
package org.bralevan.standin;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;
import java.io.File;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bralevan.standin.world.StandinBossBar;
import org.bralevan.standin.world.StandinInventory;
import org.bralevan.standin.world.StandinPlayer;
import org.bralevan.standin.world.StandinWorld;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.PluginClassLoader;

public final class StandinServer implements Server {
    /** platform: paper, spigot or folia; with: integration plug-ins present; dir: server folder; plugin: jar or classes folder; out: echo (or null). */
    public record Options(String platform, List<String> with, File dir, File plugin, PrintStream out) {
        public static Options parse(String[] args, PrintStream out) {
            String platform = "paper";
            List<String> with = new ArrayList<>();
            File dir = new File("run");
            File plugin = null;
            for (int i = 0; i < args.length; i++) {
                switch (args[i]) {
                    case "--platform" -> platform = args[++i].toLowerCase(Locale.ROOT);
                    case "--with" -> with.addAll(Arrays.asList(args[++i].split(",")));
                    case "--dir" -> dir = new File(args[++i]);
                    default -> plugin = new File(args[i]);
                }
            }
            if (!List.of("paper", "spigot", "folia").contains(platform)) throw new IllegalArgumentException("Unknown platform " + platform);
            if (plugin == null) throw new IllegalArgumentException("Usage: [--platform paper|spigot|folia] [--with A,B] [--dir run] <plug-in jar or classes folder>");
            return new Options(platform, with, dir, plugin, out);
        }
    }

    /** Integration plug-ins that --with can add, and the API packages hidden from the plug-in without them. */
    static final Map<String, String> INTEGRATIONS = Map.of("PlaceholderAPI", "me.clip.placeholderapi.",
            "ItemsAdder", "dev.lone.itemsadder.", "Oraxen", "io.th0rgal.oraxen.", "ModelEngine", "com.ticxo.modelengine.",
            "floodgate", "org.geysermc.floodgate.", "AxoHologram", "com.axohologram.");

    private static StandinServer current;

    private final Options options;
    private final List<String> with = new ArrayList<>();
    private final StandinScheduler scheduler = new StandinScheduler(this);
    private final StandinPluginManager pluginManager = new StandinPluginManager(this);
    private final StandinCommands commands = new StandinCommands(this);
    private final Console console = new Console(this);
    private final ConsoleSender consoleSender = new ConsoleSender();
    private final Map<UUID, StandinPlayer> players = new LinkedHashMap<>();
    private final List<String> output = new ArrayList<>();
    private StandinWorld world;
    private PluginClassLoader loader;
    private JavaPlugin plugin;
    private long tick;
    private Thread mainThread = Thread.currentThread();
    private boolean stopped;

    private StandinServer(Options options) {
        this.options = options;
        for (String name : options.with()) {
            String known = INTEGRATIONS.keySet().stream().filter(n -> n.equalsIgnoreCase(name.trim())).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("Unknown --with plug-in " + name + "; known: " + INTEGRATIONS.keySet()));
            with.add(known);
        }
    }

    /** Starts a server with the plug-in enabled; only one runs at a time (stop it before starting the next). */
    public static StandinServer start(Options options) {
        if (current != null) throw new IllegalStateException("A stand-in server is already running");
        StandinServer server = new StandinServer(options);
        current = server;
        Bukkit.setServer(server);
        try {
            server.world = new StandinWorld(server);
            for (String name : server.with) {
                server.pluginManager.add(new ProvidedPlugin(server, name));
                server.print("[" + name + "] Enabled (stand-in)");
            }
            server.loadPlugin();
        } catch (RuntimeException | Error e) {
            server.stop();
            throw e;
        }
        return server;
    }

    public static StandinServer get() { return current; }

    public String platform() { return options.platform(); }
    public StandinWorld world() { return world; }
    public long currentTick() { return tick; }
    public StandinScheduler scheduler() { return scheduler; }
    public StandinCommands commands() { return commands; }
    public boolean isStopped() { return stopped; }

    /** The loaded plug-in (AxoMobs), or null while none is loaded. */
    public JavaPlugin plugin() { return plugin; }

    /** Runs one console line (a verb or a console command), then lets one tick pass (`tick N`: N ticks); returns what it printed. */
    public List<String> run(String line) {
        if (stopped) throw new IllegalStateException("The server has stopped");
        // Whichever thread calls run becomes the primary thread for isPrimaryThread, whereas
        // Bukkit's primary thread is the one server thread.
        mainThread = Thread.currentThread();
        int mark = output.size();
        console.run(line);
        return new ArrayList<>(output.subList(Math.min(mark, output.size()), output.size()));
    }

    /** Everything printed since the server started. */
    public List<String> output() { return Collections.unmodifiableList(output); }

    /** Console output: each line goes to the record and the echo stream. */
    public void print(String text) {
        for (String line : String.valueOf(text).split("\n", -1)) {
            output.add(line);
            if (options.out() != null) options.out().println(line);
        }
    }

    public void printError(String message, Throwable t) {
        print("[ERROR] " + message);
        printTrace(t);
    }

    private void printTrace(Throwable t) {
        StringWriter trace = new StringWriter();
        t.printStackTrace(new PrintWriter(trace));
        print(trace.toString().stripTrailing());
    }

    /** Legacy text (§ codes) as plain text. */
    public static String plain(String legacy) {
        return legacy == null ? "" : legacy.replaceAll("(?i)§[0-9a-fk-orx]", "");
    }

    public static String plain(Component component) {
        return component == null ? "" : PlainTextComponentSerializer.plainText().serialize(component);
    }

    public void tick(int n) {
        for (int i = 0; i < n && !stopped; i++) {
            tick++;
            scheduler.tick();
            world.tick();
        }
    }

    public void callEvent(Event event) { pluginManager.callEvent(event); }

    // ---- plug-in life

    boolean hidden(String className) {
        if (platform().equals("paper") && className.equals("io.papermc.paper.threadedregions.RegionizedServer")) return true;
        if (platform().equals("spigot") && (className.startsWith("io.papermc.paper.") || className.startsWith("com.destroystokyo.paper."))) return true;
        for (Map.Entry<String, String> e : INTEGRATIONS.entrySet()) {
            if (className.startsWith(e.getValue()) && !with.contains(e.getKey())) return true;
        }
        return false;
    }

    Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.setLevel(Level.ALL);
        SimpleFormatter formatter = new SimpleFormatter();
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord r) {
                if (r.getLevel().intValue() < Level.INFO.intValue()) return;
                String level = r.getLevel() == Level.INFO ? "" : r.getLevel().getName() + ": ";
                String message = "[" + name + "] " + level + formatter.formatMessage(r);
                print(message);
                if (r.getThrown() != null) printTrace(r.getThrown());
            }
            @Override public void flush() {}
            @Override public void close() {}
        });
        return logger;
    }

    /** Loads the plug-in in a fresh class loader, enables it and gives it its commands. */
    void loadPlugin() {
        StandinCommands.Lifecycle lifecycle = commands.new Lifecycle();
        try {
            loader = new PluginClassLoader(options.plugin(), StandinServer.class.getClassLoader(), this::hidden,
                    new File(options.dir(), "plugins"), this, this::logger, lifecycle);
            plugin = loader.plugin();
            lifecycle.owner = plugin;
            pluginManager.add(plugin);
            commands.registerYaml(plugin);
            plugin.getLogger().info("Enabling " + plugin.getDescription().getFullName());
            loader.setEnabled(true);
        } catch (Throwable t) {
            printError("Error occurred while enabling " + options.plugin() + " (Is it up to date?)", t);
            if (plugin != null) pluginManager.disablePlugin(plugin);
            return;
        }
        if (!platform().equals("spigot")) lifecycle.fireCommands();
    }

    /** Disables the plug-in and loads it again in a fresh class loader; the world and its entities stay. */
    public void restart() {
        unloadPlugin();
        loadPlugin();
    }

    private void unloadPlugin() {
        if (plugin != null) {
            pluginManager.disablePlugin(plugin);
            pluginManager.remove(plugin);
            plugin = null;
        }
        if (loader != null) {
            try {
                loader.close();
            } catch (java.io.IOException ignored) {
                // Nothing is left to read from it.
            }
            loader = null;
        }
    }

    /** Disables the plug-in and ends the server, so another can start in this JVM. */
    public void stop() {
        if (stopped) return;
        mainThread = Thread.currentThread();
        try {
            unloadPlugin();
            for (Plugin p : pluginManager.getPlugins()) pluginManager.disablePlugin(p);
            print("Server stopped.");
        } finally {
            stopped = true;
            if (current == this) current = null;
            if (Bukkit.getServer() == this) Bukkit.setServer(null);
        }
    }

    /** A plug-in given with --with: present and enabled, doing nothing itself (its API is the stand-in under stubs/). */
    static final class ProvidedPlugin implements Plugin {
        private final StandinServer server;
        private final PluginDescriptionFile description;
        private final Logger logger;
        boolean enabled = true;

        ProvidedPlugin(StandinServer server, String name) {
            this.server = server;
            this.description = new PluginDescriptionFile(name, "stand-in", "");
            this.logger = server.logger(name);
        }

        @Override public String getName() { return description.getName(); }
        @Override public PluginDescriptionFile getDescription() { return description; }
        @Override public File getDataFolder() { return new File(new File(server.options.dir(), "plugins"), getName()); }
        @Override public Logger getLogger() { return logger; }
        @Override public Server getServer() { return server; }
        @Override public boolean isEnabled() { return enabled; }
    }

    /** The console: what it receives is printed as "[console] text". */
    final class ConsoleSender implements ConsoleCommandSender {
        @Override public String getName() { return "CONSOLE"; }
        @Override public void sendMessage(String message) { print(prefixed("[console] ", plain(message))); }
        @Override public void sendMessage(Component message) { print(prefixed("[console] ", plain(message))); }
        @Override public boolean hasPermission(String permission) { return true; }
        @Override public boolean isOp() { return true; }
    }

    static String prefixed(String prefix, String text) {
        return prefix + text.replace("\n", "\n" + prefix);
    }

    // ---- players (the console's join and quit add and remove them)

    public Collection<StandinPlayer> players() { return Collections.unmodifiableCollection(players.values()); }

    public void addPlayer(StandinPlayer player) { players.put(player.getUniqueId(), player); }

    public void removePlayer(StandinPlayer player) { players.remove(player.getUniqueId()); }

    // ---- org.bukkit.Server

    @Override public String getName() { return "AxoMobs stand-in (" + platform() + ")"; }
    @Override public String getVersion() { return "stand-in-1.0.0 (MC: 1.21)"; }
    @Override public String getBukkitVersion() { return "1.21-R0.1-SNAPSHOT"; }
    @Override public Collection<? extends Player> getOnlinePlayers() { return players(); }

    @Override
    public Player getPlayer(String name) {
        // Exact name only, ignoring case; Bukkit's getPlayer(String) also falls back to the online
        // player whose name starts with the given text.
        for (StandinPlayer p : players.values()) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    @Override public Player getPlayer(UUID id) { return players.get(id); }

    @Override
    public Entity getEntity(UUID id) {
        Player player = getPlayer(id);
        return player != null ? player : world == null ? null : world.getEntity(id);
    }

    /**
     * An immutable list, while Bukkit returns a new ArrayList the caller may change.
     */
    @Override public List<World> getWorlds() { return List.of(world); }
    /**
     * Case-sensitive here; Bukkit looks worlds up by lowercased name, so any case matches.
     */
    @Override public World getWorld(String name) { return world.getName().equals(name) ? world : null; }
    @Override public World getWorld(UUID id) { return world.getUID().equals(id) ? world : null; }
    @Override public StandinPluginManager getPluginManager() { return pluginManager; }
    @Override public StandinScheduler getScheduler() { return scheduler; }
    @Override public GlobalRegionScheduler getGlobalRegionScheduler() { return scheduler; }
    @Override public RegionScheduler getRegionScheduler() { return scheduler; }
    @Override public AsyncScheduler getAsyncScheduler() { return scheduler; }
    @Override public boolean isPrimaryThread() { return Thread.currentThread() == mainThread; }
    @Override public boolean isOwnedByCurrentRegion(Location location) { return isPrimaryThread(); }
    @Override public boolean isOwnedByCurrentRegion(Entity entity) { return isPrimaryThread(); }
    @Override public ConsoleCommandSender getConsoleSender() { return consoleSender; }

    /** Runs a command line for the sender; the console's are shown as "[dispatch] line" and do nothing when unknown. */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        if (sender == consoleSender) print("[dispatch] " + commandLine);
        return commands.dispatch(sender, commandLine, sender != consoleSender);
    }

    @Override
    public int broadcastMessage(String message) {
        // Only printed: no player receives it, and the count assumes every player plus the console
        // gets it, where Bukkit counts only those holding the broadcast permission.
        print(prefixed("[broadcast] ", plain(message)));
        return players.size() + 1;
    }

    @Override
    public int broadcast(Component message) {
        print(prefixed("[broadcast] ", plain(message)));
        return players.size() + 1;
    }

    /** Paper's Server is an Audience of everyone: a message to it is a broadcast. */
    @Override public void sendMessage(Component message) { broadcast(message); }

    @Override public Inventory createInventory(InventoryHolder holder, int size, String title) { return new StandinInventory(holder, size, title); }
    @Override public Inventory createInventory(InventoryHolder holder, int size, Component title) { return new StandinInventory(holder, size, title); }
    @Override public BossBar createBossBar(String title, BarColor color, BarStyle style) { return new StandinBossBar(title, color, style); }
}
