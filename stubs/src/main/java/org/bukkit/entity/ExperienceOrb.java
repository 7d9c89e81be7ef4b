// Stand-in for the Bukkit API: ExperienceOrb, for the AxoMobs stand-in server.
package org.bukkit.entity;

public interface ExperienceOrb extends Entity {
    void setExperience(int value);
}
