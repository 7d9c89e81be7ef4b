// Stand-in for the Bukkit API: TabExecutor, for the AxoMobs stand-in server.
package org.bukkit.command;

public interface TabExecutor extends CommandExecutor, TabCompleter {
}
