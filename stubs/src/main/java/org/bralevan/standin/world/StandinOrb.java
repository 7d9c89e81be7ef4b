// Stand-in server: an experience orb lying in the world.
package org.bralevan.standin.world;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.ExperienceOrb;

public class StandinOrb extends StandinEntity implements ExperienceOrb {
    private int experience;

    StandinOrb() {
        super(EntityType.EXPERIENCE_ORB);
    }

    public int getExperience() { return experience; }
    @Override public void setExperience(int value) { experience = value; }
}
