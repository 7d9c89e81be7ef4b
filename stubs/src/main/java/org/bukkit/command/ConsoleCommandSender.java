// Stand-in for the Bukkit API: ConsoleCommandSender, for the AxoMobs stand-in server.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
