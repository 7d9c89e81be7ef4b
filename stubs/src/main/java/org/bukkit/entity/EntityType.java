// Stand-in for the Bukkit API: EntityType, for the AxoMobs stand-in server.
package org.bukkit.entity;

import java.util.Locale;

import org.bralevan.standin.world.Creatures;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public enum EntityType implements Keyed {
    ZOMBIE('H'), HUSK('H'), DROWNED('H'), ZOMBIE_VILLAGER('H'), SKELETON('H'), STRAY('H'), BOGGED('H'),
    WITHER_SKELETON('H'), CREEPER('H'), SPIDER('H'), CAVE_SPIDER('H'), ENDERMAN('H'), WITCH('H'), BLAZE('H'),
    GHAST('H'), PHANTOM('H'), SILVERFISH('H'), ENDERMITE('H'), GUARDIAN('H'), ELDER_GUARDIAN('H'), SHULKER('H'),
    VEX('H'), VINDICATOR('H'), EVOKER('H'), PILLAGER('H'), RAVAGER('H'), ILLUSIONER('H'), PIGLIN('H'),
    PIGLIN_BRUTE('H'), ZOMBIFIED_PIGLIN('H'), HOGLIN('H'), ZOGLIN('H'), WARDEN('H'), BREEZE('H'), GIANT('H'),
    WITHER('W'), ENDER_DRAGON('W'),
    SLIME('S'), MAGMA_CUBE('S'),
    IRON_GOLEM('G'), SNOW_GOLEM('G'),
    ALLAY('M'), ARMADILLO('M'), AXOLOTL('M'), BAT('M'), BEE('M'), CAMEL('M'), CAT('M'),
    CHICKEN('M'), COD('M'), COW('M'), DOLPHIN('M'), DONKEY('M'), FOX('M'), FROG('M'),
    GLOW_SQUID('M'), GOAT('M'), HORSE('M'), LLAMA('M'), MOOSHROOM('M'), MULE('M'), OCELOT('M'),
    PANDA('M'), PARROT('M'), PIG('M'), POLAR_BEAR('M'), PUFFERFISH('M'), RABBIT('M'), SALMON('M'),
    SHEEP('M'), SKELETON_HORSE('M'), SNIFFER('M'), SQUID('M'), STRIDER('M'), TADPOLE('M'), TRADER_LLAMA('M'),
    TROPICAL_FISH('M'), TURTLE('M'), VILLAGER('M'), WANDERING_TRADER('M'), WOLF('M'), ZOMBIE_HORSE('M'),
    PLAYER('P'),
    ARMOR_STAND('A'),
    TEXT_DISPLAY('T'),
    ITEM_DISPLAY('D'), BLOCK_DISPLAY('D'),
    EXPERIENCE_ORB('X'),
    FIREBALL('F'), SMALL_FIREBALL('F'), DRAGON_FIREBALL('F'), WITHER_SKULL('F'),
    ITEM('E'), ARROW('E'), SPECTRAL_ARROW('E'), TRIDENT('E'), SNOWBALL('E'), EGG('E'), ENDER_PEARL('E'),
    POTION('E'), TNT('E'), FALLING_BLOCK('E'), INTERACTION('E'), LIGHTNING_BOLT('E'), AREA_EFFECT_CLOUD('E'), FIREWORK_ROCKET('E'),
    UNKNOWN('U');

    // 'H' hostile, 'W' hostile boss, 'S' slime, 'G' golem, 'M' other mob, 'P' player, 'A' armour stand,
    // 'T' text display, 'D' other display, 'X' experience orb, 'F' fireball, 'E' other entity, 'U' unknown
    private final char kind;

    EntityType(char kind) {
        this.kind = kind;
    }

    /**
     * The class entities of this type are made of: for creatures the stand-in server's own class of
     * that type (where Bukkit has an interface per type), else the Bukkit interface.
     */
    public Class<? extends Entity> getEntityClass() {
        return switch (kind) {
            case 'H', 'W', 'S', 'G', 'M' -> Creatures.classOf(this);
            case 'P' -> Player.class;
            case 'A' -> ArmorStand.class;
            case 'T' -> TextDisplay.class;
            case 'D' -> Display.class;
            case 'X' -> ExperienceOrb.class;
            case 'F' -> Fireball.class;
            // Item, arrow and the other 'E' types report plain Entity, and item and block displays
            // report Display, where Bukkit gives each its own interface such as Item or
            // ItemDisplay.
            case 'E' -> Entity.class;
            default -> null;
        };
    }

    public boolean isAlive() {
        return "HWSGMPA".indexOf(kind) >= 0;
    }

    public boolean isSpawnable() {
        return kind != 'U' && kind != 'P';
    }

    /** Stand-in extra: true for hostile types (their entities are also Enemy). */
    public boolean isEnemy() {
        return kind == 'H' || kind == 'W' || kind == 'S';
    }

    @Override
    public NamespacedKey getKey() {
        // UNKNOWN gets minecraft:unknown here, whereas Bukkit's getKey throws for UNKNOWN because
        // it has no key.
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }
}
