/*
 * Extends a tracked mob with a boss bar reference and the set of players who have engaged it.
 * engagePlayer adds to a plain HashSet, so a repeated UUID is stored once, and getEngagedPlayers
 * returns that same live set. startCombat calls the inherited beginCombat.
 */
package org.bralevan.boss;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;

import org.bralevan.mob.MobDefinition;
import org.bralevan.mob.MobInstance;

/**
 * A boss mob instance with additional tracking.
 */
public class BossInstance extends MobInstance {

    private BossBar bossBar;
    private final Set<UUID> engagedPlayers = new HashSet<>();

    public BossInstance(MobDefinition definition, UUID entityUuid, int level) {
        super(definition, entityUuid, level);
    }

    public BossBar getBossBar() {
        return bossBar;
    }

    public void setBossBar(BossBar bossBar) {
        this.bossBar = bossBar;
    }

    public Set<UUID> getEngagedPlayers() {
        return engagedPlayers;
    }

    public void engagePlayer(UUID playerId) {
        engagedPlayers.add(playerId);
    }

    public void startCombat() {
        beginCombat();
    }
}
