// Stand-in server: the console (main entry point, verbs that play the host, console commands).
package org.bralevan.standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import org.bralevan.standin.world.StandinEntity;
import org.bralevan.standin.world.StandinPlayer;
import org.bralevan.standin.world.StandinWorld;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class Console {
    private static final String HELP = """
            Verbs (anything else is a console command, e.g. `axomobs list`):
              join <player> [locale] [noperm] | quit <player> | as <player> <command line> | tab <player|console> <partial line>
              chat <player> <message> | tick [n] | tp <player|#id> <x> <y> <z> | time <ticks> | weather clear|storm
              give <player> <material> [amount] | cursor <player> <material>
              spawn <type> <x> <y> <z> [reason] | damage <#id|player> <amount> [by <#id|player>] | target <#id> <player> | interact <player> <#id>
              click <player> <raw slot> [LEFT|RIGHT|SHIFT_LEFT|SHIFT_RIGHT|NUMBER_KEY <n>|SWAP_OFFHAND|DROP|DOUBLE_CLICK|MIDDLE]
              drag <player> <raw slot>... | close <player>
              setblock <x> <y> <z> <material> | place <player> <x> <y> <z> | break <player> <x> <y> <z> | explode <x> <y> <z> [radius]
              unload <chunkX> <chunkZ> | load <chunkX> <chunkZ> | restart | entities | inv <player> | bars <player>
              papi <player> <text> | item itemsadder|oraxen <id> <material> [name] | stop""";

    private final StandinServer server;

    Console(StandinServer server) {
        this.server = server;
    }

    /** java -jar axomobs-standin-server.jar [--platform paper|spigot|folia] [--with A,B] [--dir run] <plug-in jar or classes folder> */
    public static void main(String[] args) throws Exception {
        StandinServer server;
        try {
            server = StandinServer.start(StandinServer.Options.parse(args, System.out));
        } catch (IllegalArgumentException e) {
            System.err.println(e.getMessage());
            System.exit(2);
            return;
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!server.isStopped() && (line = in.readLine()) != null) {
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            server.run(line);
        }
        server.stop();
    }

    /** Runs one line: a verb, or else a console command; then time moves one tick (tick n: n ticks). */
    void run(String line) {
        String[] a = line.strip().split("\\s+");
        String verb = a[0].toLowerCase(Locale.ROOT);
        int ticks = 1;
        try {
            switch (verb) {
                case "help" -> server.print(HELP);
                case "tick" -> ticks = a.length > 1 ? Integer.parseInt(a[1]) : 1;
                case "stop" -> { server.stop(); ticks = 0; }
                case "restart" -> server.restart();
                case "join" -> join(a);
                case "quit" -> quit(player(a, 1));
                // The line is dispatched straight away, unlike a Bukkit server, where
                // PlayerCommandPreprocessEvent fires first and may cancel or rewrite it.
                case "as" -> server.commands().dispatch(player(a, 1), rest(line, 2), true);
                case "tab" -> {
                    CommandSender sender = a[1].equalsIgnoreCase("console") ? server.getConsoleSender() : player(a, 1);
                    List<String> options = server.commands().complete(sender, rest(line, 2));
                    server.print("[tab] " + (options.isEmpty() ? "(none)" : String.join(", ", options)));
                }
                case "chat" -> chat(player(a, 1), rest(line, 2));
                case "tp" -> entity(a, 1).teleport(new Location(world(), d(a, 2), d(a, 3), d(a, 4)));
                case "time" -> world().setTime(Long.parseLong(a[1]));
                case "weather" -> world().setStorm(a[1].equalsIgnoreCase("storm"));
                case "give" -> player(a, 1).give(material(a[2]), a.length > 3 ? Integer.parseInt(a[3]) : 1);
                case "cursor" -> player(a, 1).setCursor(new ItemStack(material(a[2])));
                case "spawn" -> spawn(a);
                case "damage" -> damage(a);
                case "target" -> {
                    if (!(entity(a, 1) instanceof Mob mob)) throw new IllegalArgumentException(a[1] + " is no mob");
                    mob.setTarget(player(a, 2));
                }
                case "interact" -> player(a, 1).interact(entity(a, 2));
                case "click" -> click(a);
                case "drag" -> {
                    List<Integer> slots = new ArrayList<>();
                    for (int i = 2; i < a.length; i++) slots.add(Integer.parseInt(a[i]));
                    player(a, 1).drag(slots);
                }
                case "close" -> player(a, 1).closeInventory();
                case "setblock" -> world().setBlock(i(a, 1), i(a, 2), i(a, 3), material(a[4]));
                case "place" -> world().placeBlock(player(a, 1), i(a, 2), i(a, 3), i(a, 4));
                case "break" -> world().breakBlock(player(a, 1), i(a, 2), i(a, 3), i(a, 4));
                case "explode" -> world().explode(new Location(world(), d(a, 1), d(a, 2), d(a, 3)), a.length > 4 ? Float.parseFloat(a[4]) : 4f);
                case "unload" -> world().unloadChunk(i(a, 1), i(a, 2));
                case "load" -> world().loadChunk(i(a, 1), i(a, 2));
                case "entities" -> world().describeEntities().forEach(server::print);
                case "inv" -> player(a, 1).describeInventory().forEach(server::print);
                case "bars" -> player(a, 1).describeBars().forEach(server::print);
                case "papi" -> papi(player(a, 1), rest(line, 2));
                case "item" -> item(a);
                // No ServerCommandEvent fires before console commands here, unlike on a Bukkit
                // server, where listeners may cancel or change the line.
                default -> server.commands().dispatch(server.getConsoleSender(), line, true);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            server.print("[?] Missing arguments; see help");
        } catch (IllegalArgumentException e) {
            server.print("[?] " + e.getMessage());
        } catch (RuntimeException e) {
            server.printError("Verb '" + line + "' failed", e);
        }
        server.tick(ticks);
    }

    private StandinWorld world() { return server.world(); }

    /** The words from index n on, as typed (trailing spaces kept, for `tab`). */
    private static String rest(String line, int n) {
        String s = line.stripLeading();
        for (int i = 0; i < n; i++) {
            int space = s.indexOf(' ');
            if (space < 0) return "";
            s = s.substring(space + 1).stripLeading();
        }
        return s;
    }

    private static int i(String[] a, int n) { return Integer.parseInt(a[n]); }

    private static double d(String[] a, int n) { return Double.parseDouble(a[n]); }

    private static Material material(String name) {
        return Material.valueOf(name.toUpperCase(Locale.ROOT));
    }

    private StandinPlayer player(String[] a, int n) {
        Player p = server.getPlayer(a[n]);
        if (!(p instanceof StandinPlayer sp)) throw new IllegalArgumentException("No player " + a[n] + " online");
        return sp;
    }

    /** #id for an entity, else a player's name. */
    private Entity entity(String[] a, int n) {
        if (!a[n].startsWith("#")) return player(a, n);
        StandinEntity e = world().entityById(Integer.parseInt(a[n].substring(1)));
        if (e == null) throw new IllegalArgumentException("No entity " + a[n]);
        return e;
    }

    private void join(String[] a) {
        String name = a[1];
        if (server.getPlayer(name) != null) throw new IllegalArgumentException(name + " is already online");
        String locale = "en_us";
        boolean allPermissions = true;
        for (int i = 2; i < a.length; i++) {
            if (a[i].equalsIgnoreCase("noperm")) allPermissions = false; else locale = a[i].toLowerCase(Locale.ROOT);
        }
        // Only PlayerJoinEvent fires; a real server fires AsyncPlayerPreLoginEvent and
        // PlayerLoginEvent before it, and plug-ins may refuse the player there.
        StandinPlayer player = new StandinPlayer(server, name, locale, allPermissions);
        server.addPlayer(player);
        PlayerJoinEvent event = new PlayerJoinEvent(player, name + " joined the game");
        server.callEvent(event);
        if (event.getJoinMessage() != null) server.broadcastMessage(event.getJoinMessage());
    }

    private void quit(StandinPlayer player) {
        PlayerQuitEvent event = new PlayerQuitEvent(player, player.getName() + " left the game");
        server.callEvent(event);
        player.closeInventory();
        server.removePlayer(player);
        player.quit();
        if (event.getQuitMessage() != null) server.broadcastMessage(event.getQuitMessage());
    }

    /** Paper and Folia fire AsyncChatEvent, Spigot AsyncPlayerChatEvent; chat nobody cancelled is broadcast. */
    private void chat(StandinPlayer player, String message) {
        // Both events are built with async false and fired on the calling thread, unlike a real
        // server, where player chat arrives off the main thread; on paper and folia
        // AsyncPlayerChatEvent never fires here, though Paper also fires it when plug-ins listen
        // for it.
        if (server.platform().equals("spigot")) {
            AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(false, player, message, new HashSet<>(server.players()));
            server.callEvent(event);
            if (!event.isCancelled()) server.broadcastMessage(String.format(event.getFormat(), player.getName(), event.getMessage()));
        } else {
            io.papermc.paper.event.player.AsyncChatEvent event = new io.papermc.paper.event.player.AsyncChatEvent(false, player,
                    new HashSet<>(server.players()), net.kyori.adventure.text.Component.text(message));
            server.callEvent(event);
            if (!event.isCancelled()) server.broadcastMessage("<" + player.getName() + "> " + StandinServer.plain(event.message()));
        }
    }

    private void spawn(String[] a) {
        EntityType type = EntityType.valueOf(a[1].toUpperCase(Locale.ROOT));
        CreatureSpawnEvent.SpawnReason reason = a.length > 5
                ? CreatureSpawnEvent.SpawnReason.valueOf(a[5].toUpperCase(Locale.ROOT)) : CreatureSpawnEvent.SpawnReason.NATURAL;
        StandinEntity e = world().spawnCreature(type, new Location(world(), d(a, 2), d(a, 3), d(a, 4)), reason);
        server.print(e == null || !e.isValid() ? "[world] the " + type + " spawn was cancelled" : "[world] spawned #" + e.consoleId() + " " + type);
    }

    private void damage(String[] a) {
        Entity target = entity(a, 1);
        Entity by = a.length > 4 && a[3].equalsIgnoreCase("by") ? entity(a, 4) : null;
        if (!(target instanceof StandinEntity e)) throw new IllegalArgumentException(a[1] + " cannot take damage");
        e.damageFrom(Double.parseDouble(a[2]), by);
    }

    private void click(String[] a) {
        ClickType type = a.length > 3 ? ClickType.valueOf(a[3].toUpperCase(Locale.ROOT)) : ClickType.LEFT;
        int key = type == ClickType.NUMBER_KEY ? i(a, 4) : -1;
        player(a, 1).click(i(a, 2), type, key);
    }

    private void papi(StandinPlayer player, String text) {
        if (!server.getPluginManager().isPluginEnabled("PlaceholderAPI")) throw new IllegalArgumentException("PlaceholderAPI is not present (--with PlaceholderAPI)");
        server.print("[papi] " + me.clip.placeholderapi.PlaceholderAPI.setPlaceholders(player, text));
    }

    private void item(String[] a) {
        String source = a[1].toLowerCase(Locale.ROOT);
        String plugin = source.equals("itemsadder") ? "ItemsAdder" : source.equals("oraxen") ? "Oraxen" : null;
        if (plugin == null) throw new IllegalArgumentException("item itemsadder|oraxen <id> <material> [name]");
        if (!server.getPluginManager().isPluginEnabled(plugin)) throw new IllegalArgumentException(plugin + " is not present (--with " + plugin + ")");
        ItemStack item = new ItemStack(material(a[3]));
        if (a.length > 4) {
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName(String.join(" ", java.util.Arrays.copyOfRange(a, 4, a.length)));
            item.setItemMeta(meta);
        }
        if (plugin.equals("ItemsAdder")) dev.lone.itemsadder.api.CustomStack.register(a[2], item);
        else io.th0rgal.oraxen.api.OraxenItems.register(a[2], item);
        server.print("[" + plugin + "] registered " + a[2]);
    }
}
