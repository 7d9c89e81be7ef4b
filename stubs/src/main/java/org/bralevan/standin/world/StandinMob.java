// Stand-in server: mobs (living entities with a target; no AI moves them).
package org.bralevan.standin.world;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;

public class StandinMob extends StandinLiving implements Mob {
    private LivingEntity target;

    protected StandinMob(EntityType type) {
        super(type);
    }

    protected StandinMob() {
    }

    @Override
    public LivingEntity getTarget() {
        if (target != null && !target.isValid()) target = null;
        return target;
    }

    @Override public void setTarget(LivingEntity target) { this.target = target; }
}
