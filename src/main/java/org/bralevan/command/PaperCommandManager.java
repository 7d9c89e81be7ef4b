/*
 * Builds the Brigadier command tree for the plugin's main command and registers it with Paper as
 * /axomobs, with the aliases am and mob. register chains one subtree from each builder method onto
 * the root literal. Each builder gates its nodes with permission checks in requires, offers tab
 * suggestions by filtering registry keys against the typed prefix, and runs its action through the
 * plugin's managers. Spawning, killing and giving generators hand entity work to
 * TaskUtil.runEntityTask and tell the sender right away, so feedback does not wait for the
 * scheduled work. All chat output goes through Platform.get().send, with text parsed by
 * TextUtil.parse.
 */
package org.bralevan.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.tree.LiteralCommandNode;

import io.papermc.paper.command.brigadier.CommandSourceStack;
import io.papermc.paper.command.brigadier.Commands;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bralevan.AxoMobs;
import org.bralevan.mob.MobDefinition;
import org.bralevan.mob.MobInstance;
import org.bralevan.platform.Platform;
import org.bralevan.util.TaskUtil;
import org.bralevan.util.TextUtil;
import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Holds only the plugin reference; the whole tree is rebuilt from scratch each time register is
 * called.
 */
public class PaperCommandManager {

    private final AxoMobs plugin;

    /**
     * Every lambda in the tree calls the plugin's getters when it runs, not when the tree is
     * built, so each execution uses whatever managers the plugin holds at that moment.
     */
    public PaperCommandManager(AxoMobs plugin) {
        this.plugin = plugin;
    }

    /**
     * Each .then attaches one subcommand subtree to the root. The root's own executes handles the
     * bare command with no arguments.
     */
    public void register(Commands commands) {
        LiteralCommandNode<CommandSourceStack> command = Commands.literal("axomobs")
            .then(buildReloadCommand())
            .then(buildListCommand())
            .then(buildSpawnCommand())
            .then(buildKillCommand())
            .then(buildEditorCommand())
            .then(buildMobCommand())
            .then(buildBossCommand())
            .then(buildGeneratorCommand())
            .executes(ctx -> {
                showHelp(ctx.getSource().getSender());
                // Brigadier treats a positive return value as success; 1 is used for a single
                // completed action.
                return 1;
            })
            .build();

        // The description and the alias list go to Paper alongside the built node, so /am and /mob
        // reach the same tree.
        commands.register(command, "AxoMobs main command", List.of("am", "mob"));
    }

    private LiteralArgumentBuilder<CommandSourceStack> buildReloadCommand() {
        // A requires predicate that fails hides the node from that sender, so it is neither
        // suggested nor executable.
        return Commands.literal("reload")
            .requires(src -> src.getSender().hasPermission("axomobs.reload"))
            .executes(ctx -> {
                // The reply is chosen after reload has run, so the message manager is asked for
                // the success text only once the reload has finished.
                plugin.reload();
                CommandSender sender = ctx.getSource().getSender();
                // Players get the configurable message key, while console and other senders get
                // fixed MiniMessage-style text.
                if (sender instanceof Player p) {
                    plugin.getMessageManager().send(p, "command.reload-success");
                } else {
                    Platform.get().send(sender, TextUtil.parse("<green>AxoMobs configuration reloaded."));
                }
                return 1;
            });
    }

    private LiteralArgumentBuilder<CommandSourceStack> buildListCommand() {
        return Commands.literal("list")
            .requires(src -> src.getSender().hasPermission("axomobs.admin"))
            .executes(ctx -> {
                CommandSender sender = ctx.getSource().getSender();
                // The header is sent before the emptiness check, so an empty registry still prints
                // the header followed by the empty-list line.
                Platform.get().send(sender, plugin.getMessageManager().getMessage("mob.list-header"));

                Map<String, MobDefinition> all = plugin.getMobRegistry().getAll();
                if (all.isEmpty()) {
                    Platform.get().send(sender, plugin.getMessageManager().getMessage("mob.list-empty"));
                } else {
                    for (MobDefinition def : all.values()) {
                        // A fresh placeholder map is made for each definition. For a non-boss,
                        // %boss% becomes an empty string, so the entry line simply loses that
                        // token.
                        Map<String, String> placeholders = new HashMap<>();
                        placeholders.put("%id%", def.getId());
                        placeholders.put("%type%", def.getType().name());
                        placeholders.put("%boss%", def.isBoss() ? "[BOSS]" : "");
                        Platform.get().send(sender, plugin.getMessageManager().getMessage("mob.list-entry", placeholders));
                    }
                }
                return 1;
            });
    }

    private LiteralArgumentBuilder<CommandSourceStack> buildSpawnCommand() {
        // Offers three forms: "spawn mob <id>", "spawn boss <id>" and "spawn <id>". Every form
        // ends in spawnMob, which resolves the id through getAny. The mob and boss literals
        // therefore only narrow the suggestions, not which definitions can be spawned. Brigadier
        // tries a literal child before an argument child, so typing mob or boss right after spawn
        // always enters the typed branch.
        return Commands.literal("spawn")
            .requires(src -> src.getSender().hasPermission("axomobs.admin"))
            .then(Commands.literal("mob")
                .then(Commands.argument("mob_id", StringArgumentType.word())
                    .suggests((ctx, builder) -> {
                        // The typed text is lowercased but registry ids are compared as stored.
                        // With nothing typed yet, the prefix is empty and every mob id is
                        // suggested.
                        for (String id : plugin.getMobRegistry().getMobs().keySet()) {
                            if (id.startsWith(builder.getRemainingLowerCase())) builder.suggest(id);
                        }
                        return builder.buildFuture();
                    })
                    .executes(ctx -> spawnMob(ctx.getSource().getSender(), StringArgumentType.getString(ctx, "mob_id"), -1, null))
                    .then(Commands.argument("level", IntegerArgumentType.integer(1))
                        .executes(ctx -> spawnMob(ctx.getSource().getSender(), StringArgumentType.getString(ctx, "mob_id"), IntegerArgumentType.getInteger(ctx, "level"), null))
                        .then(Commands.argument("player", StringArgumentType.word())
                            .suggests((ctx, builder) -> {
                                for (Player p : Bukkit.getOnlinePlayers()) {
                                    // Both the player name and the typed text are lowercased, so
                                    // player suggestions ignore case. For example, typing "st"
                                    // suggests "Steve".
                                    if (p.getName().toLowerCase().startsWith(builder.getRemainingLowerCase())) builder.suggest(p.getName());
                                }
                                return builder.buildFuture();
                            })
                            .executes(ctx -> spawnMob(ctx.getSource().getSender(), StringArgumentType.getString(ctx, "mob_id"), IntegerArgumentType.getInteger(ctx, "level"), StringArgumentType.getString(ctx, "player")))
                        )
                    )
                )
            )
            .then(Commands.literal("boss")
                .then(Commands.argument("boss_id", StringArgumentType.word())
                    .suggests((ctx, builder) -> {
                        for (String id : plugin.getMobRegistry().getBosses().keySet()) {
                            if (id.startsWith(builder.getRemainingLowerCase())) builder.suggest(id);
                        }
                        return builder.buildFuture();
                    })
                    .executes(ctx -> spawnMob(ctx.getSource().getSender(), StringArgumentType.getString(ctx, "boss_id"), -1, null))
                    .then(Commands.argument("level", IntegerArgumentType.integer(1))
                        .executes(ctx -> spawnMob(ctx.getSource().getSender(), StringArgumentType.getString(ctx, "boss_id"), IntegerArgumentType.getInteger(ctx, "level"), null))
                        .then(Commands.argument("player", StringArgumentType.word())
                            .suggests((ctx, builder) -> {
                                for (Player p : Bukkit.getOnlinePlayers()) {
                                    if (p.getName().toLowerCase().startsWith(builder.getRemainingLowerCase())) builder.suggest(p.getName());
                                }
                                return builder.buildFuture();
                            })
                            .executes(ctx -> spawnMob(ctx.getSource().getSender(), StringArgumentType.getString(ctx, "boss_id"), IntegerArgumentType.getInteger(ctx, "level"), StringArgumentType.getString(ctx, "player")))
                        )
                    )
                )
            )
            .then(Commands.argument("id", StringArgumentType.word())
                .suggests((ctx, builder) -> {
                    for (String id : plugin.getMobRegistry().getAll().keySet()) {
                        if (id.startsWith(builder.getRemainingLowerCase())) builder.suggest(id);
                    }
                    return builder.buildFuture();
                })
                .executes(ctx -> spawnMob(ctx.getSource().getSender(), StringArgumentType.getString(ctx, "id"), -1, null))
                .then(Commands.argument("level", IntegerArgumentType.integer(1))
                    .executes(ctx -> spawnMob(ctx.getSource().getSender(), StringArgumentType.getString(ctx, "id"), IntegerArgumentType.getInteger(ctx, "level"), null))
                    .then(Commands.argument("player", StringArgumentType.word())
                        .suggests((ctx, builder) -> {
                            for (Player p : Bukkit.getOnlinePlayers()) {
                                if (p.getName().toLowerCase().startsWith(builder.getRemainingLowerCase())) builder.suggest(p.getName());
                            }
                            return builder.buildFuture();
                        })
                        .executes(ctx -> spawnMob(ctx.getSource().getSender(), StringArgumentType.getString(ctx, "id"), IntegerArgumentType.getInteger(ctx, "level"), StringArgumentType.getString(ctx, "player")))
                    )
                )
            );
    }

    /**
     * Returns 0 after sending a red error when the id does not resolve, when the named player is
     * not online, or when the console gives no player. Otherwise it schedules the spawn and
     * returns 1. For example, the console running "/axomobs spawn zombie" stops at the console
     * check with 0.
     */
    private int spawnMob(CommandSender sender, String mobId, int level, String targetName) {
        MobDefinition def = plugin.getMobRegistry().getAny(mobId);
        if (def == null) {
            Platform.get().send(sender, TextUtil.parse("<red>Mob not found."));
            return 0;
        }

        Player target;
        if (targetName != null) {
            // Bukkit.getPlayer looks only at online players and returns null when none matches.
            target = Bukkit.getPlayer(targetName);
            if (target == null) {
                Platform.get().send(sender, TextUtil.parse("<red>Player not found."));
                return 0;
            }
        } else {
            // When no player name is given, the sender must be a player, and the spawn happens at
            // the sender's own position.
            if (!(sender instanceof Player p)) {
                Platform.get().send(sender, TextUtil.parse("<red>You must specify a player if running from console."));
                return 0;
            }
            target = p;
        }

        // target.getLocation() is read inside the task, so the mob appears where the target stands
        // when the task runs on that entity's scheduler, not where they stood when the command was
        // typed.
        TaskUtil.runEntityTask(plugin, target, () -> {
            plugin.getMobFactory().spawnMob(def, target.getLocation(), level);
        });

        // Sent straight after scheduling, so it confirms only that the spawn was queued, not that
        // it succeeded.
        Platform.get().send(sender, TextUtil.parse("<green>Spawn queued for " + mobId + " at level " + level + "."));
        return 1;
    }

    private LiteralArgumentBuilder<CommandSourceStack> buildKillCommand() {
        // Only the argument "all", in any letter case, does anything. Any other id gets a red
        // message and returns 0.
        return Commands.literal("kill")
            .requires(src -> src.getSender().hasPermission("axomobs.admin"))
            .then(Commands.argument("id", StringArgumentType.word())
                .executes(ctx -> {
                    String id = StringArgumentType.getString(ctx, "id");
                    if (id.equalsIgnoreCase("all")) {
                        int count = 0;
                        // Tracked instances whose getEntity() is null are skipped and not counted.
                        for (MobInstance inst : plugin.getMobTracker().getAll()) {
                            LivingEntity entity = inst.getEntity();
                            if (entity != null) {
                                // Untracking and removal run together on the entity's own
                                // scheduler, with the tracker entry dropped before the entity is
                                // removed.
                                TaskUtil.runEntityTask(plugin, entity, () -> {
                                    plugin.getMobTracker().removeTrackedMob(plugin, inst.getEntityUuid());
                                    entity.remove();
                                });
                                count++;
                            }
                        }
                        // count is the number of removals scheduled, not the number already
                        // finished. It also becomes the command result, so killing nothing returns
                        // 0.
                        Platform.get().send(ctx.getSource().getSender(), TextUtil.parse("<green>Killed " + count + " mobs."));
                        return count;
                    }
                    Platform.get().send(ctx.getSource().getSender(), TextUtil.parse("<red>Specify 'all' for now."));
                    return 0;
                })
            );
    }

    private LiteralArgumentBuilder<CommandSourceStack> buildEditorCommand() {
        return Commands.literal("editor")
            .requires(src -> src.getSender().hasPermission("axomobs.admin") && src.getSender() instanceof Player)
            .executes(ctx -> {
                plugin.getMenuManager().openMenu((Player) ctx.getSource().getSender(), "main");
                return 1;
            });
    }

    private LiteralArgumentBuilder<CommandSourceStack> buildMobCommand() {
        // The mob literal has no executes of its own, so it only works with its editor child and
        // an id after it.
        return Commands.literal("mob")
            .requires(src -> src.getSender().hasPermission("axomobs.admin"))
            .then(Commands.literal("editor")
                .requires(src -> src.getSender().hasPermission("axomobs.admin") && src.getSender() instanceof Player)
                .then(Commands.argument("id", StringArgumentType.word())
                    .suggests((ctx, builder) -> {
                        for (String id : plugin.getMobRegistry().getMobs().keySet()) {
                            if (id.startsWith(builder.getRemainingLowerCase())) builder.suggest(id);
                        }
                        return builder.buildFuture();
                    })
                    .executes(ctx -> {
                        // The typed id goes to the menu manager as given; no registry lookup
                        // happens here.
                        plugin.getMenuManager().openMobEditor((Player) ctx.getSource().getSender(), StringArgumentType.getString(ctx, "id"));
                        return 1;
                    })
                )
            );
    }

    private LiteralArgumentBuilder<CommandSourceStack> buildBossCommand() {
        // Mirrors the mob node, but suggests from the boss registry and opens the boss editor.
        return Commands.literal("boss")
            .requires(src -> src.getSender().hasPermission("axomobs.admin"))
            .then(Commands.literal("editor")
                .requires(src -> src.getSender().hasPermission("axomobs.admin") && src.getSender() instanceof Player)
                .then(Commands.argument("id", StringArgumentType.word())
                    .suggests((ctx, builder) -> {
                        for (String id : plugin.getMobRegistry().getBosses().keySet()) {
                            if (id.startsWith(builder.getRemainingLowerCase())) builder.suggest(id);
                        }
                        return builder.buildFuture();
                    })
                    .executes(ctx -> {
                        plugin.getMenuManager().openBossEditor((Player) ctx.getSource().getSender(), StringArgumentType.getString(ctx, "id"));
                        return 1;
                    })
                )
            );
    }

    private LiteralArgumentBuilder<CommandSourceStack> buildGeneratorCommand() {
        // The list, remove and give subcommands work from the console, while create needs a Player
        // sender because it uses the sender's location.
        return Commands.literal("generator")
            .requires(src -> src.getSender().hasPermission("axomobs.admin"))
            .then(Commands.literal("list").executes(ctx -> {
                // The id set is inserted using its own string form, which is bracketed and
                // comma-separated.
                Platform.get().send(ctx.getSource().getSender(), TextUtil.parse("<green>Generators: " + plugin.getGeneratorManager().getAll().keySet()));
                return 1;
            }))
            .then(Commands.literal("remove")
                .then(Commands.argument("id", StringArgumentType.word())
                    .suggests((ctx, builder) -> {
                        for (String id : plugin.getGeneratorManager().getAll().keySet()) {
                            if (id.startsWith(builder.getRemainingLowerCase())) builder.suggest(id);
                        }
                        return builder.buildFuture();
                    })
                    .executes(ctx -> {
                        // Returns 1 whether or not the generator existed; only the message tells
                        // the two cases apart.
                        boolean removed = plugin.getGeneratorManager().removeGenerator(StringArgumentType.getString(ctx, "id"));
                        Platform.get().send(ctx.getSource().getSender(), TextUtil.parse(removed ? "<green>Generator removed." : "<red>Not found."));
                        return 1;
                    })
                )
            )
            .then(Commands.literal("create")
                .requires(src -> src.getSender() instanceof Player)
                .then(Commands.argument("id", StringArgumentType.word())
                    .then(Commands.argument("mob", StringArgumentType.word())
                        .suggests((ctx, builder) -> {
                            for (String id : plugin.getMobRegistry().getAll().keySet()) {
                                if (id.startsWith(builder.getRemainingLowerCase())) builder.suggest(id);
                            }
                            return builder.buildFuture();
                        })
                        .executes(ctx -> {
                            Player p = (Player) ctx.getSource().getSender();
                            // The generator is placed at the player's current location. Neither
                            // the new generator id nor the mob id is checked against the
                            // registries here.
                            plugin.getGeneratorManager().createGenerator(StringArgumentType.getString(ctx, "id"), StringArgumentType.getString(ctx, "mob"), p.getLocation());
                            Platform.get().send(p, TextUtil.parse("<green>Generator created."));
                            return 1;
                        })
                    )
                )
            )
            .then(Commands.literal("give")
                .then(Commands.argument("player", StringArgumentType.word())
                    .suggests((ctx, builder) -> {
                        for (Player p : Bukkit.getOnlinePlayers()) {
                            if (p.getName().toLowerCase().startsWith(builder.getRemainingLowerCase())) builder.suggest(p.getName());
                        }
                        return builder.buildFuture();
                    })
                    .then(Commands.argument("id", StringArgumentType.word())
                        .suggests((ctx, builder) -> {
                            for (String id : plugin.getGeneratorManager().getAll().keySet()) {
                                if (id.startsWith(builder.getRemainingLowerCase())) builder.suggest(id);
                            }
                            return builder.buildFuture();
                        })
                        .executes(ctx -> {
                            String playerName = StringArgumentType.getString(ctx, "player");
                            String genId = StringArgumentType.getString(ctx, "id");
                            // Offline or unknown names give null, which leads to the red message
                            // and a result of 0.
                            Player target = Bukkit.getPlayer(playerName);

                            if (target == null) {
                                Platform.get().send(ctx.getSource().getSender(), TextUtil.parse("<red>Jugador no encontrado: " + playerName));
                                return 0;
                            }

                            // The item is built on the command's thread before scheduling, and the
                            // scheduled task captures it.
                            ItemStack item = plugin.getGeneratorManager().createGeneratorItem(genId);

                            // The inventory change and the recipient's message run on the target's
                            // own scheduler, so they may land after the sender's confirmation
                            // below.
                            TaskUtil.runEntityTask(plugin, target, () -> {
                                target.getInventory().addItem(item);
                                Platform.get().send(target, TextUtil.parse("<green>¡Has recibido el generador <white>" + genId + "<green>!"));
                            });

                            Platform.get().send(ctx.getSource().getSender(), TextUtil.parse("<green>Generador <white>" + genId + " <green>entregado a <white>" + target.getName() + "<green>."));
                            return 1;
                        })
                    )
                )
            );
    }

    /**
     * Fixed text, sent to every sender regardless of permissions, listing only some of the
     * registered subcommands.
     */
    private void showHelp(CommandSender sender) {
        Platform.get().send(sender, TextUtil.parse("<gold>AxoMobs Commands:"));
        Platform.get().send(sender, TextUtil.parse("<yellow>/axomobs reload <gray>- Reload plugin"));
        Platform.get().send(sender, TextUtil.parse("<yellow>/axomobs list <gray>- List mobs"));
        Platform.get().send(sender, TextUtil.parse("<yellow>/axomobs spawn <mob> [level] [player] <gray>- Spawn mob"));
        Platform.get().send(sender, TextUtil.parse("<yellow>/axomobs kill all <gray>- Kill mobs"));
        Platform.get().send(sender, TextUtil.parse("<yellow>/axomobs editor <gray>- Open GUI"));
    }
}
