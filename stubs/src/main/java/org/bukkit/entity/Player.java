// Stand-in for the Bukkit API: Player, for the AxoMobs stand-in server.
package org.bukkit.entity;

import java.util.Locale;

import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, CommandSender {
    @Override
    String getName();

    String getLocale();

    Locale locale();

    boolean performCommand(String command);

    Entity getTargetEntity(int maxDistance);
}
