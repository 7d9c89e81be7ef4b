// Stand-in server: one class per creature type, so World#spawn(location, class, …) knows what to make.
package org.bralevan.standin.world;

import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.entity.Boss;
import org.bukkit.entity.Enemy;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Golem;

/** The type of each class follows from its name: WitherSkeleton plays WITHER_SKELETON. */
public final class Creatures {
    private Creatures() {}

    /**
     * The only creature interface these classes add is org.bukkit.entity.Slime, through SlimeMob.
     * So in this stub a spawned Zombie passes instanceof Enemy but not instanceof
     * org.bukkit.entity.Zombie, and the same goes for the other specific types, whereas on Bukkit
     * an entity implements the interface of its own type.
     */
    public abstract static class Hostile extends StandinMob implements Enemy {}
    public abstract static class BossMob extends Hostile implements Boss {}
    public abstract static class GolemMob extends StandinMob implements Golem {}

    public abstract static class SlimeMob extends Hostile implements org.bukkit.entity.Slime {}

    public static final class Zombie extends Hostile {}
    public static final class Husk extends Hostile {}
    public static final class Drowned extends Hostile {}
    public static final class ZombieVillager extends Hostile {}
    public static final class Skeleton extends Hostile {}
    public static final class Stray extends Hostile {}
    public static final class Bogged extends Hostile {}
    public static final class WitherSkeleton extends Hostile {}
    public static final class Creeper extends Hostile {}
    public static final class Spider extends Hostile {}
    public static final class CaveSpider extends Hostile {}
    public static final class Enderman extends Hostile {}
    public static final class Witch extends Hostile {}
    public static final class Blaze extends Hostile {}
    public static final class Ghast extends Hostile {}
    public static final class Phantom extends Hostile {}
    public static final class Silverfish extends Hostile {}
    public static final class Endermite extends Hostile {}
    public static final class Guardian extends Hostile {}
    public static final class ElderGuardian extends Hostile {}
    public static final class Shulker extends Hostile {}
    public static final class Vex extends Hostile {}
    public static final class Vindicator extends Hostile {}
    public static final class Evoker extends Hostile {}
    public static final class Pillager extends Hostile {}
    public static final class Ravager extends Hostile {}
    public static final class Illusioner extends Hostile {}
    public static final class Piglin extends Hostile {}
    public static final class PiglinBrute extends Hostile {}
    public static final class ZombifiedPiglin extends Hostile {}
    public static final class Hoglin extends Hostile {}
    public static final class Zoglin extends Hostile {}
    public static final class Warden extends Hostile {}
    public static final class Breeze extends Hostile {}
    public static final class Giant extends Hostile {}

    public static final class Wither extends BossMob {}
    public static final class EnderDragon extends BossMob {}

    public static final class Slime extends SlimeMob {}
    public static final class MagmaCube extends SlimeMob {}

    public static final class IronGolem extends GolemMob {}
    public static final class SnowGolem extends GolemMob {}

    public static final class Allay extends StandinMob {}
    public static final class Armadillo extends StandinMob {}
    public static final class Axolotl extends StandinMob {}
    public static final class Bat extends StandinMob {}
    public static final class Bee extends StandinMob {}
    public static final class Camel extends StandinMob {}
    public static final class Cat extends StandinMob {}
    public static final class Chicken extends StandinMob {}
    public static final class Cod extends StandinMob {}
    public static final class Cow extends StandinMob {}
    public static final class Dolphin extends StandinMob {}
    public static final class Donkey extends StandinMob {}
    public static final class Fox extends StandinMob {}
    public static final class Frog extends StandinMob {}
    public static final class GlowSquid extends StandinMob {}
    public static final class Goat extends StandinMob {}
    public static final class Horse extends StandinMob {}
    public static final class Llama extends StandinMob {}
    public static final class Mooshroom extends StandinMob {}
    public static final class Mule extends StandinMob {}
    public static final class Ocelot extends StandinMob {}
    public static final class Panda extends StandinMob {}
    public static final class Parrot extends StandinMob {}
    public static final class Pig extends StandinMob {}
    public static final class PolarBear extends StandinMob {}
    public static final class Pufferfish extends StandinMob {}
    public static final class Rabbit extends StandinMob {}
    public static final class Salmon extends StandinMob {}
    public static final class Sheep extends StandinMob {}
    public static final class SkeletonHorse extends StandinMob {}
    public static final class Sniffer extends StandinMob {}
    public static final class Squid extends StandinMob {}
    public static final class Strider extends StandinMob {}
    public static final class Tadpole extends StandinMob {}
    public static final class TraderLlama extends StandinMob {}
    public static final class TropicalFish extends StandinMob {}
    public static final class Turtle extends StandinMob {}
    public static final class Villager extends StandinMob {}
    public static final class WanderingTrader extends StandinMob {}
    public static final class Wolf extends StandinMob {}
    public static final class ZombieHorse extends StandinMob {}

    private static final Map<EntityType, Class<? extends StandinEntity>> CLASSES = new HashMap<>();

    static {
        for (Class<?> c : Creatures.class.getDeclaredClasses()) {
            if (!Modifier.isAbstract(c.getModifiers())) CLASSES.put(typeOf(c), c.asSubclass(StandinEntity.class));
        }
    }

    /** The creature class for a living type (null for players, armor stands and non-living types). */
    public static Class<? extends StandinEntity> classOf(EntityType type) {
        return CLASSES.get(type);
    }

    static EntityType typeOf(Class<?> c) {
        return EntityType.valueOf(c.getSimpleName().replaceAll("([a-z])([A-Z])", "$1_$2").toUpperCase(Locale.ROOT));
    }

    static StandinEntity create(EntityType type) {
        try {
            return CLASSES.get(type).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
