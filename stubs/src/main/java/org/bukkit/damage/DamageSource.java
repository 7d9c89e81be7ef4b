// Stand-in for the Bukkit API: DamageSource, for the AxoMobs stand-in server.
package org.bukkit.damage;

import org.bukkit.Location;
import org.bukkit.entity.Entity;

/** What caused some damage: its type, the entity responsible and the entity that hit. */
public interface DamageSource {

    /** The entity responsible (the shooter of an arrow, the attacker); null when none. */
    Entity getCausingEntity();

    /** The entity that hit (the arrow, the attacker); null when none. */
    Entity getDirectEntity();

    static Builder builder(DamageType type) {
        return new Builder(type);
    }

    final class Builder {

        private final DamageType type;
        private Entity causing;
        private Entity direct;
        private Location location;

        private Builder(DamageType type) {
            this.type = type;
        }

        public Builder withCausingEntity(Entity entity) {
            this.causing = entity;
            return this;
        }

        public Builder withDirectEntity(Entity entity) {
            this.direct = entity;
            return this;
        }

        public Builder withDamageLocation(Location location) {
            this.location = location;
            return this;
        }

        public DamageSource build() {
            DamageType t = type;
            Entity c = causing;
            Entity d = direct == null ? causing : direct;
            Location l = location == null ? null : location.clone();
            // Only the two entities are exposed here; Bukkit's damage source also reports its type
            // and damage location.
            return new DamageSource() {
                @Override public Entity getCausingEntity() { return c; }
                @Override public Entity getDirectEntity() { return d; }
            };
        }
    }
}
