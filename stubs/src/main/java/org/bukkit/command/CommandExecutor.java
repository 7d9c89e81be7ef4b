// Stand-in for the Bukkit API: CommandExecutor, for the AxoMobs stand-in server.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
