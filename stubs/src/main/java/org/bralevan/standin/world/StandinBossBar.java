// Stand-in server: Bukkit boss bars (Server#createBossBar); the players who see one list it under `bars`.
package org.bralevan.standin.world;

import java.util.ArrayList;
import java.util.List;

import org.bralevan.standin.StandinServer;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

public class StandinBossBar implements BossBar {
    private String title;
    private BarColor color;
    private BarStyle style;
    private double progress = 1.0;
    private final List<Player> players = new ArrayList<>();

    public StandinBossBar(String title, BarColor color, BarStyle style) {
        this.title = title;
        this.color = color;
        this.style = style;
    }

    @Override public void setTitle(String title) { this.title = title; }
    @Override public void setColor(BarColor color) { this.color = color; }
    @Override public void setStyle(BarStyle style) { this.style = style; }

    @Override
    public void setProgress(double progress) {
        if (progress < 0 || progress > 1) throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + progress + ")");
        this.progress = progress;
    }

    @Override
    public void addPlayer(Player player) {
        // Paper's boss bar rejects a null player, but here null is accepted and listed; adding a
        // StandinPlayer also records this bar in its bukkitBars.
        if (players.contains(player)) return;
        players.add(player);
        if (player instanceof StandinPlayer p) p.bukkitBars.add(this);
    }

    @Override
    public void removePlayer(Player player) {
        players.remove(player);
        if (player instanceof StandinPlayer p) p.bukkitBars.remove(this);
    }

    @Override
    public void removeAll() {
        for (Player player : new ArrayList<>(players)) removePlayer(player);
    }

    @Override
    public List<Player> getPlayers() { return new ArrayList<>(players); }

    String describe() {
        return StandinServer.plain(title) + " " + Math.round(progress * 100) + "% " + color + " " + style;
    }
}
