// Stand-in server: a fireball; it flies one velocity step a tick and bursts on the first block or living entity it meets.
package org.bralevan.standin.world;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Fireball;
import org.bukkit.util.Vector;

public class StandinFireball extends StandinEntity implements Fireball {
    final Entity shooter;
    private int age;

    StandinFireball(Entity shooter, Vector direction) {
        super(EntityType.FIREBALL);
        this.shooter = shooter;
        this.velocity = direction.clone().normalize();
    }

    StandinFireball() {
        this(null, new Vector(0, 0, 1));
    }

    void tick() {
        if (!isValid()) return;
        if (++age > 200) {
            remove();
            return;
        }
        moveTo(location.clone().add(velocity));
        boolean hit = world.getBlockAt(location).getType().isSolid();
        for (Entity e : world.getNearbyEntities(location, 1, 1, 1)) {
            if (e != this && e != shooter && e instanceof StandinLiving) hit = true;
        }
        if (hit) {
            world.remove(this, org.bukkit.event.entity.EntityRemoveEvent.Cause.HIT);
            world.createExplosion(location, 1, true, false, this);
        }
    }
}
