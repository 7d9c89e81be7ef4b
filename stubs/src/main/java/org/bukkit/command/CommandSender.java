// Stand-in for the Bukkit API: CommandSender (an Adventure Audience, as in Paper), for the AxoMobs stand-in server.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;

public interface CommandSender extends Audience {
    String getName();

    void sendMessage(String message);

    @Override
    void sendMessage(Component message);

    boolean hasPermission(String permission);

    boolean isOp();
}
