// Stand-in for the Bukkit API: Particle and Particle.DustOptions, for the AxoMobs stand-in server.
package org.bukkit;

import java.util.Locale;

public enum Particle implements Keyed {
    SMOKE(Void.class), LARGE_SMOKE(Void.class), WITCH(Void.class), FLAME(Void.class), SOUL_FIRE_FLAME(Void.class),
    HEART(Void.class), CLOUD(Void.class), EXPLOSION(Void.class), EXPLOSION_EMITTER(Void.class), POOF(Void.class),
    PORTAL(Void.class), REVERSE_PORTAL(Void.class), ENCHANT(Void.class), CRIT(Void.class), ENCHANTED_HIT(Void.class),
    SOUL(Void.class), SCULK_SOUL(Void.class), DRAGON_BREATH(Void.class), END_ROD(Void.class), TOTEM_OF_UNDYING(Void.class),
    HAPPY_VILLAGER(Void.class), ANGRY_VILLAGER(Void.class), LAVA(Void.class), DRIPPING_WATER(Void.class), DRIPPING_LAVA(Void.class),
    SNOWFLAKE(Void.class), SWEEP_ATTACK(Void.class), NOTE(Void.class), FIREWORK(Void.class), SONIC_BOOM(Void.class),
    EFFECT(Void.class), INSTANT_EFFECT(Void.class), DAMAGE_INDICATOR(Void.class), SQUID_INK(Void.class), BUBBLE(Void.class),
    SPLASH(Void.class), ASH(Void.class), WHITE_ASH(Void.class), ELECTRIC_SPARK(Void.class), GLOW(Void.class),
    WAX_ON(Void.class), CAMPFIRE_COSY_SMOKE(Void.class), GUST(Void.class), DUST(DustOptions.class), ENTITY_EFFECT(Color.class),
    ITEM(org.bukkit.inventory.ItemStack.class);

    private final Class<?> dataType;

    Particle(Class<?> dataType) {
        this.dataType = dataType;
    }

    /** The class of the data spawnParticle takes for this particle; Void when it takes none. */
    public Class<?> getDataType() {
        return dataType;
    }

    @Override
    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }

    public static class DustOptions {

        private final Color color;
        private final float size;

        /**
         * The color is not checked for null here and there are no getters; Bukkit's DustOptions
         * rejects a null color and has getColor and getSize.
         */
        public DustOptions(Color color, float size) {
            this.color = color;
            this.size = size;
        }
    }
}
