// Stand-in for the Paper API: AsyncChatEvent (Paper's chat event), for the AxoMobs stand-in server.
package io.papermc.paper.event.player;

import java.util.Set;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

public class AsyncChatEvent extends PlayerEvent implements Cancellable {

    private static final HandlerList HANDLERS = new HandlerList();

    private final Set<Audience> viewers;
    private final Component originalMessage;
    /**
     * This never changes after construction, since there is no message(Component) setter or
     * viewers() here, unlike Paper's event.
     */
    private Component message;

    public AsyncChatEvent(boolean async, Player player, Set<Audience> viewers, Component message) {
        super(player, async);
        this.viewers = viewers;
        this.originalMessage = message;
        this.message = message;
    }

    /** The message as the player typed it. */
    public Component originalMessage() {
        return originalMessage;
    }

    public Component message() {
        return message;
    }

    private boolean cancelled;

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
