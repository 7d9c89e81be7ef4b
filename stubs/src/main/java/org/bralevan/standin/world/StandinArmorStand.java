// Stand-in server: armor stands.
package org.bralevan.standin.world;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;

public class StandinArmorStand extends StandinLiving implements ArmorStand {
    StandinArmorStand() {
        super(EntityType.ARMOR_STAND);
    }
}
