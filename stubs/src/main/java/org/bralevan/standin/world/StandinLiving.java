// Stand-in server: living entities (health, attributes, equipment, potion effects, damage and death).
package org.bralevan.standin.world;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.damage.DamageSource;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityRemoveEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class StandinLiving extends StandinEntity implements LivingEntity {
    private final Map<Attribute, StandinAttribute> attributes = new EnumMap<>(Attribute.class);
    // Active effects with the tick each one ends.
    final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    final Map<PotionEffectType, Long> effectEnds = new LinkedHashMap<>();
    final StandinEquipment equipment = new StandinEquipment(this);
    double health;
    boolean dead;
    Player killer;
    private boolean removeWhenFarAway = true;

    protected StandinLiving(EntityType type) {
        super(type);
        init();
    }

    protected StandinLiving() {
        init();
    }

    private void init() {
        attribute(Attribute.MAX_HEALTH, Types.maxHealth(type));
        attribute(Attribute.MOVEMENT_SPEED, Types.speed(type));
        attribute(Attribute.ARMOR, Types.armor(type));
        attribute(Attribute.ARMOR_TOUGHNESS, 0);
        attribute(Attribute.KNOCKBACK_RESISTANCE, 0);
        if (Types.followRange(type) > 0) attribute(Attribute.FOLLOW_RANGE, Types.followRange(type));
        if (Types.attackDamage(type) > 0) {
            attribute(Attribute.ATTACK_DAMAGE, Types.attackDamage(type));
            attribute(Attribute.ATTACK_KNOCKBACK, 0);
        }
        if (type == EntityType.PLAYER) attribute(Attribute.ATTACK_SPEED, 4);
        health = maxHealth();
    }

    private void attribute(Attribute attribute, double base) {
        attributes.put(attribute, new StandinAttribute(attribute, base));
    }

    double maxHealth() { return attributes.get(Attribute.MAX_HEALTH).getValue(); }

    /** Health never reads above the current max health. */
    @Override public double getHealth() { return Math.min(health, maxHealth()); }

    /** Health 0 kills (EntityDeathEvent), as in Bukkit; values outside 0..max health are refused. */
    @Override
    public void setHealth(double value) {
        if (value < 0 || value > maxHealth() + 1e-9 || Double.isNaN(value)) {
            throw new IllegalArgumentException("Health must be between 0 and " + maxHealth() + " (" + value + ")");
        }
        health = value;
        if (health <= 0 && !dead) die(null, null);
    }

    @Override public AttributeInstance getAttribute(Attribute attribute) { return attributes.get(attribute); }

    @Override public boolean isDead() { return dead || super.isDead(); }

    /** The damage event, then health drops (armor is ignored); at 0 the entity dies. */
    @Override
    EntityDamageEvent damage(double amount, Entity damager, EntityDamageEvent.DamageCause cause) {
        if (dead) return null;
        EntityDamageEvent event = super.damage(amount, damager, cause);
        if (event == null || dead || !isValid()) return event;
        health = Math.max(0, getHealth() - event.getFinalDamage());
        if (event.getDamageSource().getCausingEntity() instanceof Player p) killer = p;
        if (health <= 0) die(event.getDamageSource().getCausingEntity(), event.getDamageSource());
        return event;
    }

    /** EntityDeathEvent (PlayerDeathEvent for players) with the drops and exp; these then appear in the world. */
    void die(Entity damager, DamageSource source) {
        dead = true;
        health = 0;
        if (damager instanceof Player p) killer = p;
        List<ItemStack> drops = new ArrayList<>();
        int exp = 0;
        // Players get no drops and no experience here, unlike Bukkit, where the PlayerDeathEvent
        // carries the dropped inventory and experience.
        if (!(this instanceof Player)) {
            drops.addAll(Types.drops(type));
            for (EquipmentSlot slot : StandinEquipment.SLOTS) {
                ItemStack item = equipment.getItem(slot);
                float chance = equipment.getDropChance(slot);
                if (item != null && chance > 0 && (chance >= 1 || world.random.nextFloat() < chance)) drops.add(item);
            }
            if (killer != null) exp = Types.exp(type);
        }
        // The death message is always the name plus "died", unlike the game, whose death messages
        // name the cause.
        EntityDeathEvent event = this instanceof StandinPlayer p
                ? new PlayerDeathEvent(p, source, drops, exp, p.getName() + " died")
                : new EntityDeathEvent(this, source, drops, exp);
        server().callEvent(event);
        if (!(this instanceof Player)) {
            server().print("[world] " + label() + " " + type + " died" + (killer != null ? " (killed by " + killer.getName() + ")" : ""));
        }
        Location at = getLocation();
        for (ItemStack drop : event.getDrops()) {
            if (drop != null && !drop.getType().isAir()) world.dropItemNaturally(at, drop);
        }
        if (event.getDroppedExp() > 0) world.spawnOrb(at, event.getDroppedExp());
        afterDeath(event);
    }

    void afterDeath(EntityDeathEvent event) {
        world.remove(this, EntityRemoveEvent.Cause.DEATH);
    }

    @Override public Player getKiller() { return killer; }

    @Override public Location getEyeLocation() { return location.clone().add(0, getHeight() * 0.85, 0); }

    @Override public EntityEquipment getEquipment() { return equipment; }

    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        // A new effect always replaces one of the same type and no EntityPotionEffectEvent is
        // called, unlike the game, where a weaker, shorter effect does not override a stronger one
        // and the event is called.
        if (effect == null || dead) return false;
        effects.put(effect.getType(), effect);
        effectEnds.put(effect.getType(), server().currentTick() + effect.getDuration());
        return true;
    }

    /** Per-tick upkeep: effects run out. */
    void tick(long now) {
        // Effects run out silently here, with no EntityPotionEffectEvent, which the game calls
        // when an effect expires.
        effectEnds.entrySet().removeIf(e -> {
            if (e.getValue() > now) return false;
            effects.remove(e.getKey());
            return true;
        });
    }

    /**
     * The flag is only stored; nothing in this stub despawns entities, far away or not.
     */
    @Override public void setRemoveWhenFarAway(boolean remove) { removeWhenFarAway = remove; }

    /** Only fireballs fly here: from the eyes, the way the entity faces. */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Projectile> T launchProjectile(Class<? extends T> projectile) {
        if (!projectile.isAssignableFrom(StandinFireball.class)) {
            throw new IllegalArgumentException("The stand-in launches only fireballs, not " + projectile.getSimpleName());
        }
        StandinFireball fireball = new StandinFireball(this, getEyeLocation().getDirection());
        world.join(fireball, getEyeLocation());
        server().print("[world] " + label() + " launched a fireball " + fireball.label());
        return (T) fireball;
    }
}
