// Stand-in for the Paper API: CommandSourceStack, for the AxoMobs stand-in server.
package io.papermc.paper.command.brigadier;

import org.bukkit.command.CommandSender;

public interface CommandSourceStack {
    /**
     * Only getSender is offered here.
     */
    CommandSender getSender();
}
