// Stand-in server: what each entity type is made of (size, base attributes, vanilla drops and exp) and which class plays it.
package org.bralevan.standin.world;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;

final class Types {
    private Types() {}

    /** width, height, max health, attack damage (0: none), movement speed, armor, follow range, exp on death. */
    private record Stats(double width, double height, double health, double damage, double speed, double armor, double follow, int exp) {}

    private static final Stats HUMANOID = new Stats(0.6, 1.95, 20, 3, 0.23, 0, 16, 5);
    private static final Stats ANIMAL = new Stats(0.9, 1.3, 10, 0, 0.25, 0, 16, 2);
    private static final Stats THING = new Stats(0.25, 0.25, 0, 0, 0, 0, 0, 0);

    /**
     * Slimes and magma cubes get the figures of one fixed size here, while the game scales their
     * box, health and damage with each slime's size.
     */
    private static final Map<EntityType, Stats> STATS = Map.ofEntries(
            Map.entry(EntityType.PLAYER, new Stats(0.6, 1.8, 20, 1, 0.1, 0, 0, 0)),
            Map.entry(EntityType.ZOMBIE, new Stats(0.6, 1.95, 20, 3, 0.23, 2, 35, 5)),
            Map.entry(EntityType.HUSK, new Stats(0.6, 1.95, 20, 3, 0.23, 2, 35, 5)),
            Map.entry(EntityType.DROWNED, new Stats(0.6, 1.95, 20, 3, 0.23, 2, 35, 5)),
            Map.entry(EntityType.SKELETON, new Stats(0.6, 1.99, 20, 2, 0.25, 0, 16, 5)),
            Map.entry(EntityType.STRAY, new Stats(0.6, 1.99, 20, 2, 0.25, 0, 16, 5)),
            Map.entry(EntityType.WITHER_SKELETON, new Stats(0.7, 2.4, 20, 4, 0.25, 0, 16, 5)),
            Map.entry(EntityType.CREEPER, new Stats(0.6, 1.7, 20, 0, 0.25, 0, 16, 5)),
            Map.entry(EntityType.SPIDER, new Stats(1.4, 0.9, 16, 2, 0.3, 0, 16, 5)),
            Map.entry(EntityType.CAVE_SPIDER, new Stats(0.7, 0.5, 12, 2, 0.3, 0, 16, 5)),
            Map.entry(EntityType.ENDERMAN, new Stats(0.6, 2.9, 40, 7, 0.3, 0, 64, 5)),
            Map.entry(EntityType.WITCH, new Stats(0.6, 1.95, 26, 0, 0.25, 0, 16, 5)),
            Map.entry(EntityType.BLAZE, new Stats(0.6, 1.8, 20, 6, 0.23, 0, 48, 10)),
            Map.entry(EntityType.PIGLIN_BRUTE, new Stats(0.6, 1.95, 50, 7, 0.35, 0, 16, 20)),
            Map.entry(EntityType.RAVAGER, new Stats(1.95, 2.2, 100, 12, 0.3, 0, 32, 20)),
            Map.entry(EntityType.WARDEN, new Stats(0.9, 2.9, 500, 30, 0.3, 0, 24, 5)),
            Map.entry(EntityType.WITHER, new Stats(0.9, 3.5, 300, 2, 0.6, 4, 40, 50)),
            Map.entry(EntityType.ENDER_DRAGON, new Stats(16, 8, 200, 10, 0.7, 0, 16, 12000)),
            Map.entry(EntityType.SLIME, new Stats(2.04, 2.04, 16, 4, 0.4, 0, 16, 4)),
            Map.entry(EntityType.MAGMA_CUBE, new Stats(2.04, 2.04, 16, 6, 0.4, 12, 16, 4)),
            Map.entry(EntityType.IRON_GOLEM, new Stats(1.4, 2.7, 100, 15, 0.25, 0, 16, 0)),
            Map.entry(EntityType.SNOW_GOLEM, new Stats(0.7, 1.9, 4, 0, 0.2, 0, 16, 0)),
            Map.entry(EntityType.VILLAGER, new Stats(0.6, 1.95, 20, 0, 0.5, 0, 16, 0)),
            Map.entry(EntityType.ARMOR_STAND, new Stats(0.5, 1.975, 20, 0, 0, 0, 0, 0)),
            Map.entry(EntityType.TEXT_DISPLAY, new Stats(0, 0, 0, 0, 0, 0, 0, 0)),
            Map.entry(EntityType.FIREBALL, new Stats(1, 1, 0, 0, 0, 0, 0, 0)));

    // The vanilla loot, plainly: one of each per death.
    private static final Map<EntityType, String> DROPS = Map.ofEntries(
            Map.entry(EntityType.ZOMBIE, "ROTTEN_FLESH"), Map.entry(EntityType.HUSK, "ROTTEN_FLESH"),
            Map.entry(EntityType.DROWNED, "ROTTEN_FLESH"), Map.entry(EntityType.ZOMBIE_VILLAGER, "ROTTEN_FLESH"),
            Map.entry(EntityType.SKELETON, "BONE ARROW"), Map.entry(EntityType.STRAY, "BONE ARROW"),
            Map.entry(EntityType.WITHER_SKELETON, "BONE COAL"), Map.entry(EntityType.CREEPER, "GUNPOWDER"),
            Map.entry(EntityType.SPIDER, "STRING"), Map.entry(EntityType.CAVE_SPIDER, "STRING"),
            Map.entry(EntityType.ENDERMAN, "ENDER_PEARL"), Map.entry(EntityType.BLAZE, "BLAZE_ROD"),
            Map.entry(EntityType.SLIME, "SLIME_BALL"), Map.entry(EntityType.MAGMA_CUBE, "MAGMA_CREAM"),
            Map.entry(EntityType.WITHER, "NETHER_STAR"), Map.entry(EntityType.IRON_GOLEM, "IRON_INGOT"),
            Map.entry(EntityType.COW, "BEEF LEATHER"), Map.entry(EntityType.PIG, "PORKCHOP"),
            Map.entry(EntityType.CHICKEN, "CHICKEN FEATHER"), Map.entry(EntityType.SHEEP, "MUTTON WHITE_WOOL"));

    private static Stats stats(EntityType type) {
        Stats s = STATS.get(type);
        if (s != null) return s;
        if (!type.isAlive()) return THING;
        // Types missing from STATS get generic figures rather than their game values: non-living
        // ones a 0.25 box with no health, those that isEnemy reports as enemies zombie-like stats,
        // and all others a 10-health animal.
        return type.isEnemy() ? HUMANOID : ANIMAL;
    }

    static double width(EntityType type) { return stats(type).width(); }
    static double height(EntityType type) { return stats(type).height(); }
    static double maxHealth(EntityType type) { return stats(type).health(); }
    static double attackDamage(EntityType type) { return stats(type).damage(); }
    static double speed(EntityType type) { return stats(type).speed(); }
    static double armor(EntityType type) { return stats(type).armor(); }
    static double followRange(EntityType type) { return stats(type).follow(); }
    static int exp(EntityType type) { return stats(type).exp(); }

    static List<ItemStack> drops(EntityType type) {
        List<ItemStack> drops = new ArrayList<>();
        String names = DROPS.get(type);
        if (names == null) return drops;
        for (String name : names.split(" ")) {
            Material material = Material.matchMaterial(name);
            if (material != null) drops.add(new ItemStack(material));
        }
        return drops;
    }

    /** "WITHER_SKELETON" → "Wither Skeleton". */
    static String displayName(EntityType type) {
        StringBuilder sb = new StringBuilder();
        for (String word : type.name().toLowerCase(Locale.ROOT).split("_")) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return sb.toString();
    }
}
