/*
 * Handles the /axomobs command and its tab completion. onCommand lowercases the first argument,
 * checks it against a fixed set of actions and a permission, then runs the action inline or passes
 * it to the spawn and generator helpers. Spawning, removing tracked mobs and giving generator
 * items are handed to TaskUtil.runEntityTask, and the sender is told right away, so these replies
 * report scheduled work rather than finished work. onTabComplete follows the same argument
 * positions and permission split, then filters its suggestions by the last typed token.
 */
package org.bralevan.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.bralevan.AxoMobs;
import org.bralevan.mob.MobDefinition;
import org.bralevan.mob.MobInstance;
import org.bralevan.platform.Platform;
import org.bralevan.util.TaskUtil;
import org.bralevan.util.TextUtil;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class CommandManager implements TabExecutor {
    private final AxoMobs plugin;

    public CommandManager(AxoMobs plugin) {
        this.plugin = plugin;
    }

    /**
     * Throws NullPointerException when plugin.yml declares no axomobs command. This instance
     * becomes both executor and tab completer, so register must run before the command can do
     * anything.
     */
    public void register() {
        PluginCommand command = Objects.requireNonNull(plugin.getCommand("axomobs"), "Missing axomobs command in plugin.yml");
        command.setExecutor(this);
        command.setTabCompleter(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            help(sender);
            return true;
        }

        // Locale.ROOT keeps the lowercasing independent of the server's default locale, so
        // matching against the fixed action names works the same everywhere.
        String action = args[0].toLowerCase(Locale.ROOT);
        // An unknown action shows help and still returns true, so Bukkit does not print its own
        // usage text.
        if (!List.of("reload", "list", "spawn", "kill", "editor", "mob", "boss", "generator").contains(action)) {
            help(sender);
            return true;
        }

        // Only reload is checked against axomobs.reload; every other action needs axomobs.admin.
        String permission = action.equals("reload") ? "axomobs.reload" : "axomobs.admin";
        if (!sender.hasPermission(permission)) {
            send(sender, "<red>No tienes permiso.");
            return true;
        }

        switch (action) {
            case "reload" -> {
                plugin.reload();
                // Players get the configurable message under the key command.reload-success, while
                // the console gets fixed English text.
                if (sender instanceof Player player) {
                    plugin.getMessageManager().send(player, "command.reload-success");
                } else {
                    send(sender, "<green>AxoMobs configuration reloaded.");
                }
            }
            case "list" -> {
                Platform.get().send(sender, plugin.getMessageManager().getMessage("mob.list-header"));
                
                Map<String, MobDefinition> all = plugin.getMobRegistry().getAll();
                // With no definitions, the empty notice follows the header and the loop below
                // sends nothing.
                if (all.isEmpty()) {
                    Platform.get().send(sender, plugin.getMessageManager().getMessage("mob.list-empty"));
                }
                
                for (MobDefinition def : all.values()) {
                    Platform.get().send(sender, plugin.getMessageManager().getMessage("mob.list-entry", Map.of(
                        "%id%", def.getId(),
                        "%type%", def.getType().name(),
                        "%boss%", def.isBoss() ? "[BOSS]" : ""
                    )));
                }
            }
            case "spawn" -> spawn(sender, args);
            case "kill" -> {
                // Needs exactly two arguments, so "kill all now" is rejected like any other form.
                if (args.length == 2 && args[1].equalsIgnoreCase("all")) {
                    int count = 0;
                    for (MobInstance mob : plugin.getMobTracker().getAll()) {
                        LivingEntity entity = mob.getEntity();
                        // Mobs whose entity is null are skipped and not counted.
                        if (entity == null) {
                            continue;
                        }
                        // The tracker entry is removed before the entity, inside the same
                        // scheduled task. The count reports removals queued here, not ones already
                        // done.
                        TaskUtil.runEntityTask(plugin, entity, () -> {
                            plugin.getMobTracker().removeTrackedMob(plugin, mob.getEntityUuid());
                            entity.remove();
                        });
                        count++;
                    }
                    send(sender, "<green>Killed " + count + " mobs.");
                } else {
                    send(sender, "<red>Uso: /axomobs kill all");
                }
            }
            case "editor" -> {
                if (sender instanceof Player player) {
                    plugin.getMenuManager().openMenu(player, "main");
                } else {
                    playerRequired(sender);
                }
            }
            case "mob", "boss" -> {
                // Needs a player sender, exactly three arguments and "editor" in the second slot;
                // the id in args[2] goes to the menu manager as typed.
                if (sender instanceof Player player && args.length == 3 && args[1].equalsIgnoreCase("editor")) {
                    if (action.equals("boss")) {
                        plugin.getMenuManager().openBossEditor(player, args[2]);
                    } else {
                        plugin.getMenuManager().openMobEditor(player, args[2]);
                    }
                } else if (sender instanceof Player) {
                    send(sender, "<red>Uso: /axomobs " + action + " editor <id>");
                } else {
                    playerRequired(sender);
                }
            }
            case "generator" -> generator(sender, args);
            default -> help(sender);
        }
        return true;
    }

    private void spawn(CommandSender sender, String[] args) {
        // The optional mob or boss keyword moves the id one slot right: "spawn boss dragon 5
        // Steve" gives offset 2 and id dragon, while "spawn dragon" gives offset 1.
        int offset = args.length > 1 && (args[1].equalsIgnoreCase("mob") || args[1].equalsIgnoreCase("boss")) ? 2 : 1;
        // Accepts from the id alone up to id, level and player. With offset 2 that means three to
        // five arguments; "spawn boss" alone fails.
        if (args.length <= offset || args.length > offset + 3) {
            send(sender, "<red>Uso: /axomobs spawn [mob|boss] <id> [nivel] [jugador]");
            return;
        }
        MobDefinition def = plugin.getMobRegistry().getAny(args[offset]);
        // Because && binds tighter than ||, the boss check only applies in the typed form: "spawn
        // mob dragon" where dragon is a boss reports not found, but "spawn dragon" accepts it.
        if (def == null || offset == 2 && def.isBoss() != args[1].equalsIgnoreCase("boss")) {
            send(sender, "<red>Mob not found.");
            return;
        }
        // Stays -1 when no level is given; that value goes to spawnMob and appears as such in the
        // confirmation.
        int level = -1;
        if (args.length > offset + 1) {
            try {
                level = Integer.parseInt(args[offset + 1]);
            } catch (NumberFormatException e) {
                send(sender, "<red>El nivel debe ser un entero positivo.");
                return;
            }
            // Zero and negative numbers are rejected here, so any level given explicitly is at
            // least 1.
            if (level < 1) {
                send(sender, "<red>El nivel debe ser un entero positivo.");
                return;
            }
        }
        // A named player is looked up among online players; without a name the sender is used if
        // it is a player, so the console must always name one.
        Player target = args.length > offset + 2 ? Bukkit.getPlayer(args[offset + 2]) : sender instanceof Player player ? player : null;
        if (target == null) {
            send(sender, "<red>Especifica un jugador conectado.");
            return;
        }
        // Copies the level into an effectively final variable so the lambda can capture it.
        int spawnLevel = level;
        // The target's location is read when the task runs on the target's entity scheduler, not
        // when the command is typed.
        TaskUtil.runEntityTask(plugin, target, () -> plugin.getMobFactory().spawnMob(def, target.getLocation(), spawnLevel));
        send(sender, "<green>Spawn queued for " + def.getId() + " at level " + level + ".");
    }

    private void generator(CommandSender sender, String[] args) {
        if (args.length < 2) {
            generatorHelp(sender);
            return;
        }
        switch (args[1].toLowerCase(Locale.ROOT)) {
            // Prints the key set in its default bracketed, comma-separated form.
            case "list" -> send(sender, "<green>Generators: " + plugin.getGeneratorManager().getAll().keySet());
            case "remove" -> {
                if (args.length == 3) {
                    // Sends the success or not-found reply depending on what removeGenerator
                    // returns.
                    send(sender, plugin.getGeneratorManager().removeGenerator(args[2]) ? "<green>Generator removed." : "<red>Not found.");
                } else {
                    generatorHelp(sender);
                }
            }
            case "create" -> {
                if (!(sender instanceof Player player)) {
                    playerRequired(sender);
                    return;
                }
                // Requires exactly "generator create <id> <mob>".
                if (args.length != 4) {
                    generatorHelp(sender);
                    return;
                }
                // The id must be 1 to 64 letters, digits, underscores or hyphens, must not already
                // be a generator key, and the mob must resolve through getAny. All three failures
                // share one message.
                if (!args[2].matches("[a-zA-Z0-9_-]{1,64}") || plugin.getGeneratorManager().getAll().containsKey(args[2]) || plugin.getMobRegistry().getAny(args[3]) == null) {
                    send(sender, "<red>ID de generador inválido, duplicado o mob desconocido.");
                    return;
                }
                // The generator is placed at the player's current location.
                plugin.getGeneratorManager().createGenerator(args[2], args[3], player.getLocation());
                send(sender, "<green>Generator created.");
            }
            case "give" -> {
                if (args.length != 4) {
                    generatorHelp(sender);
                    return;
                }
                Player target = Bukkit.getPlayer(args[2]);
                if (target == null) {
                    send(sender, "<red>Jugador no encontrado: " + args[2]);
                    return;
                }
                // Checks the generator exists before building its item, so createGeneratorItem
                // only gets known ids.
                if (!plugin.getGeneratorManager().getAll().containsKey(args[3])) {
                    send(sender, "<red>Generador no encontrado.");
                    return;
                }
                ItemStack item = plugin.getGeneratorManager().createGeneratorItem(args[3]);
                // The item is built on the calling thread, but the inventory change and the
                // recipient's message run on the target's entity task.
                TaskUtil.runEntityTask(plugin, target, () -> {
                    target.getInventory().addItem(item);
                    send(target, "<green>¡Has recibido el generador <white>" + args[3] + "<green>!");
                });
                send(sender, "<green>Generador entregado a " + target.getName() + ".");
            }
            default -> generatorHelp(sender);
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> choices = new ArrayList<>();
        // With no arguments the list stays empty; otherwise args[args.length - 1] below is always
        // valid.
        if (args.length == 0) {
            return choices;
        }
        // The first word follows the same split as onCommand: reload for axomobs.reload, the rest
        // only for admins.
        boolean admin = sender.hasPermission("axomobs.admin");
        if (args.length == 1) {
            if (sender.hasPermission("axomobs.reload")) {
                choices.add("reload");
            }
            if (admin) {
                choices.addAll(List.of("list", "spawn", "kill", "editor", "mob", "boss", "generator"));
            }
        } else if (admin) {
            String action = args[0].toLowerCase(Locale.ROOT);
            if (action.equals("spawn")) {
                boolean typed = args[1].equalsIgnoreCase("mob") || args[1].equalsIgnoreCase("boss");
                int idIndex = typed ? 2 : 1;
                // With untyped input, length 2 also matches idIndex + 1, so "spawn d" offers both
                // keywords and all ids, filtered by the prefix "d".
                if (args.length == 2) {
                    choices.addAll(List.of("mob", "boss"));
                }
                if (args.length == idIndex + 1) {
                    choices.addAll(typed ? (args[1].equalsIgnoreCase("boss") ? plugin.getMobRegistry().getBosses() : plugin.getMobRegistry().getMobs()).keySet() : plugin.getMobRegistry().getAll().keySet());
                }
                if (args.length == idIndex + 2) {
                    // Only sample levels; any positive integer is accepted.
                    choices.addAll(List.of("1", "5", "10"));
                }
                if (args.length == idIndex + 3) {
                    Bukkit.getOnlinePlayers().forEach(p -> choices.add(p.getName()));
                }
            } else if (action.equals("kill") && args.length == 2) {
                choices.add("all");
            } else if (action.equals("mob") || action.equals("boss")) {
                // editor is offered only to players, since onCommand refuses it for the console.
                if (args.length == 2 && sender instanceof Player) {
                    choices.add("editor");
                }
                if (args.length == 3 && args[1].equalsIgnoreCase("editor")) {
                    choices.addAll((action.equals("boss") ? plugin.getMobRegistry().getBosses() : plugin.getMobRegistry().getMobs()).keySet());
                }
            } else if (action.equals("generator")) {
                if (args.length == 2) {
                    choices.addAll(List.of("list", "remove", "give"));
                    if (sender instanceof Player) {
                        choices.add("create");
                    }
                }
                // The generator id comes third for remove and fourth for give, after the player
                // name.
                if ((args.length == 3 && args[1].equalsIgnoreCase("remove")) || (args.length == 4 && args[1].equalsIgnoreCase("give"))) {
                    choices.addAll(plugin.getGeneratorManager().getAll().keySet());
                }
                if (args.length == 3 && args[1].equalsIgnoreCase("give")) {
                    Bukkit.getOnlinePlayers().forEach(p -> choices.add(p.getName()));
                }
                if (args.length == 4 && args[1].equalsIgnoreCase("create")) {
                    choices.addAll(plugin.getMobRegistry().getAll().keySet());
                }
            }
        }
        // Filtering compares lowercase forms, so "Dr" matches "dragon". distinct drops ids that
        // clash with keywords, and sorted gives a stable order.
        String prefix = args[args.length - 1].toLowerCase(Locale.ROOT);
        return choices.stream().filter(s -> s.toLowerCase(Locale.ROOT).startsWith(prefix)).distinct().sorted().toList();
    }

    private void send(CommandSender sender, String message) {
        // Every literal reply goes through TextUtil.parse, so the tags in these strings are read
        // as markup, not sent as text.
        Platform.get().send(sender, TextUtil.parse(message));
    }

    private void playerRequired(CommandSender sender) {
        send(sender, "<red>Este comando requiere un jugador.");
    }

    private void generatorHelp(CommandSender sender) {
        send(sender, "<yellow>/axomobs generator list|remove <id>|create <id> <mob>|give <jugador> <id>");
    }

    /**
     * Always ends with the generator usage so the full syntax appears in one reply.
     */
    private void help(CommandSender sender) {
        send(sender, "<gold>AxoMobs Commands:");
        send(sender, "<yellow>/axomobs reload | list | spawn [mob|boss] <id> [nivel] [jugador]");
        send(sender, "<yellow>/axomobs kill all | editor | mob editor <id> | boss editor <id>");
        generatorHelp(sender);
    }
}
