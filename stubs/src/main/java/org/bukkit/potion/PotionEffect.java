// Stand-in for the Bukkit API: PotionEffect, for the AxoMobs stand-in server.
package org.bukkit.potion;

public class PotionEffect {

    private final PotionEffectType type;
    private final int duration;
    private final int amplifier;

    /**
     * Bukkit rejects a null type here; this stub stores it unchecked.
     */
    public PotionEffect(PotionEffectType type, int duration, int amplifier) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public PotionEffectType getType() { return type; }

    /** Duration in ticks. */
    public int getDuration() { return duration; }

    public int getAmplifier() { return amplifier; }

    @Override
    public String toString() {
        return type.name() + ":" + duration + "t-x" + amplifier;
    }
}
