/*
 * Bukkit event carrying a boss instance and the phase numbers it is leaving and entering, plus a
 * cancel flag. Listeners set the flag, and the code that fires the event reads it back after
 * dispatch. Handlers register through the static handler list, which getHandlers also returns, so
 * every instance shares one list.
 */
package org.bralevan.api.event;

import org.bralevan.boss.BossInstance;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired before a boss enters a new phase. A cancelled phase is offered again on the next check.
 */
public class AxoBossPhaseChangeEvent extends Event implements Cancellable {

    /**
     * One list serves the whole class, and Bukkit finds it through the static getHandlerList when
     * listeners register.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final BossInstance boss;
    private final int fromPhase;
    private final int toPhase;
    /**
     * Starts false, so the phase change goes ahead unless a listener calls setCancelled(true).
     */
    private boolean cancelled;

    public AxoBossPhaseChangeEvent(BossInstance boss, int fromPhase, int toPhase) {
        this.boss = boss;
        this.fromPhase = fromPhase;
        this.toPhase = toPhase;
    }

    public BossInstance getBoss() {
        return boss;
    }

    public int getFromPhase() {
        return fromPhase;
    }

    public int getToPhase() {
        return toPhase;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
