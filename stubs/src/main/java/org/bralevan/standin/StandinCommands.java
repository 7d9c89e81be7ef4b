// Stand-in server: the command map (Brigadier trees from Paper's COMMANDS lifecycle event, plugin.yml commands), dispatch and completion.
package org.bralevan.standin;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import io.papermc.paper.command.brigadier.CommandSourceStack;
import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.lifecycle.event.LifecycleEvent;
import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;
import io.papermc.paper.plugin.lifecycle.event.handler.LifecycleEventHandler;
import io.papermc.paper.plugin.lifecycle.event.registrar.ReloadableRegistrarEvent;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEventType;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

public final class StandinCommands {
    private final StandinServer server;
    /** Brigadier roots by label (aliases are copies of their node), with the plug-in owning each. */
    private final Map<String, LiteralCommandNode<CommandSourceStack>> trees = new LinkedHashMap<>();
    private final Map<String, Plugin> treeOwners = new LinkedHashMap<>();
    private CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    /** plugin.yml commands by label (name and aliases). */
    private final Map<String, PluginCommand> yaml = new LinkedHashMap<>();

    StandinCommands(StandinServer server) {
        this.server = server;
    }

    /** Paper's lifecycle manager of one loaded plug-in: keeps its COMMANDS handlers. */
    final class Lifecycle implements LifecycleEventManager<Plugin> {
        Plugin owner;
        private final List<LifecycleEventHandler<? super ReloadableRegistrarEvent<Commands>>> handlers = new ArrayList<>();

        @Override
        @SuppressWarnings("unchecked")
        public <E extends LifecycleEvent> void registerEventHandler(LifecycleEventType<E> type, LifecycleEventHandler<? super E> handler) {
            if (type != LifecycleEvents.COMMANDS) throw new IllegalArgumentException("Unsupported lifecycle event " + type.name());
            handlers.add((LifecycleEventHandler<? super ReloadableRegistrarEvent<Commands>>) handler);
        }

        /** Fires COMMANDS: each handler gets a registrar adding trees for this plug-in. */
        void fireCommands() {
            Commands registrar = (node, description, aliases) -> register(owner, node, aliases);
            ReloadableRegistrarEvent<Commands> event = () -> registrar;
            for (LifecycleEventHandler<? super ReloadableRegistrarEvent<Commands>> handler : handlers) {
                try {
                    handler.run(event);
                } catch (RuntimeException e) {
                    server.printError("[" + owner.getName() + "] COMMANDS handler failed", e);
                }
            }
        }
    }

    private Set<String> register(Plugin owner, LiteralCommandNode<CommandSourceStack> node, Collection<String> aliases) {
        Set<String> labels = new LinkedHashSet<>();
        put(owner, node.getName().toLowerCase(Locale.ROOT), node, labels);
        for (String alias : aliases) {
            LiteralArgumentBuilder<CommandSourceStack> copy = LiteralArgumentBuilder.<CommandSourceStack>literal(alias)
                    .requires(node.getRequirement()).executes(node.getCommand());
            for (CommandNode<CommandSourceStack> child : node.getChildren()) copy.then(child);
            put(owner, alias.toLowerCase(Locale.ROOT), copy.build(), labels);
        }
        return labels;
    }

    private void put(Plugin owner, String label, LiteralCommandNode<CommandSourceStack> node, Set<String> labels) {
        // The first plug-in to claim a label keeps it, and no plugin:label form is added, unlike
        // Paper, which also registers each command under its namespaced label.
        if (trees.containsKey(label)) return;
        trees.put(label, node);
        treeOwners.put(label, owner);
        dispatcher.getRoot().addChild(node);
        labels.add(label);
    }

    /** Adds the plug-in's plugin.yml commands (name and aliases). */
    void registerYaml(Plugin plugin) {
        plugin.getDescription().getCommands().forEach((name, spec) -> {
            PluginCommand command = new PluginCommand(name, plugin);
            if (spec.get("aliases") instanceof List<?> list) command.setAliases(list.stream().map(String::valueOf).toList());
            else if (spec.get("aliases") instanceof String alias) command.setAliases(List.of(alias));
            if (spec.get("description") != null) command.setDescription(String.valueOf(spec.get("description")));
            if (spec.get("usage") != null) command.setUsage(String.valueOf(spec.get("usage")));
            if (spec.get("permission") != null) command.setPermission(String.valueOf(spec.get("permission")));
            // Only plain labels are mapped, unlike Bukkit's command map, which also registers each
            // command under its plugin:name fallback label.
            yaml.putIfAbsent(name.toLowerCase(Locale.ROOT), command);
            for (String alias : command.getAliases()) yaml.putIfAbsent(alias.toLowerCase(Locale.ROOT), command);
        });
    }

    /** Drops every command of the plug-in. */
    void unregister(Plugin plugin) {
        yaml.values().removeIf(c -> c.getPlugin() == plugin);
        treeOwners.entrySet().removeIf(e -> {
            if (e.getValue() != plugin) return false;
            trees.remove(e.getKey());
            return true;
        });
        dispatcher = new CommandDispatcher<>();
        trees.values().forEach(dispatcher.getRoot()::addChild);
    }

    /** The plugin.yml command with that label, or null. */
    public Command get(String label) {
        return yaml.get(label.toLowerCase(Locale.ROOT));
    }

    private static CommandSourceStack source(CommandSender sender) {
        return () -> sender;
    }

    /** Runs the line for the sender; an unknown label answers "Unknown command" when answerUnknown. */
    public boolean dispatch(CommandSender sender, String line, boolean answerUnknown) {
        line = line.strip();
        if (line.startsWith("/")) line = line.substring(1);
        String label = line.split(" ", 2)[0].toLowerCase(Locale.ROOT);
        try {
            if (trees.containsKey(label)) {
                try {
                    dispatcher.execute(line, source(sender));
                } catch (CommandSyntaxException e) {
                    sender.sendMessage("§cUnknown or incomplete command, see below for error");
                    sender.sendMessage("§c" + e.getMessage());
                }
                return true;
            }
            PluginCommand command = yaml.get(label);
            if (command != null) {
                String rest = line.length() > label.length() ? line.substring(label.length() + 1).strip() : "";
                command.execute(sender, line.split(" ", 2)[0], rest.isEmpty() ? new String[0] : rest.split(" +"));
                return true;
            }
        } catch (RuntimeException e) {
            sender.sendMessage("§cAn internal error occurred while attempting to perform this command");
            server.printError("Command '" + line + "' failed", e);
            return false;
        }
        if (answerUnknown) sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    /** What the client would offer for the partial line. */
    public List<String> complete(CommandSender sender, String line) {
        // No TabCompleteEvent fires here, unlike on a Bukkit server, where listeners may change or
        // clear the offered completions.
        if (line.startsWith("/")) line = line.substring(1);
        int space = line.indexOf(' ');
        if (space < 0) {
            String prefix = line.toLowerCase(Locale.ROOT);
            Set<String> labels = new LinkedHashSet<>();
            trees.forEach((label, node) -> { if (label.startsWith(prefix) && node.canUse(source(sender))) labels.add(label); });
            yaml.forEach((label, c) -> {
                if (label.startsWith(prefix) && (c.getPermission() == null || sender.hasPermission(c.getPermission()))) labels.add(label);
            });
            return labels.stream().sorted().toList();
        }
        String label = line.substring(0, space).toLowerCase(Locale.ROOT);
        try {
            if (trees.containsKey(label)) {
                return dispatcher.getCompletionSuggestions(dispatcher.parse(line, source(sender))).join()
                        .getList().stream().map(Suggestion::getText).toList();
            }
            PluginCommand command = yaml.get(label);
            if (command != null && (command.getPermission() == null || sender.hasPermission(command.getPermission()))) {
                return command.tabComplete(sender, label, line.substring(space + 1).split(" ", -1));
            }
        } catch (RuntimeException e) {
            server.printError("Tab completion of '" + line + "' failed", e);
        }
        return List.of();
    }
}
