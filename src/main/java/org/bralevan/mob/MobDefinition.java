/*
 * Holds the parsed settings for one mob type: entity type, name, level, display, equipment, drops,
 * boss bar and phases, lifetime limits, broadcasts, model ids, spawn chance, leash and attributes.
 * fromConfig reads these from a configuration section. It returns null with a logged warning when
 * the id or type is missing or unusable. It throws IllegalArgumentException for an out-of-range
 * spawn chance, attribute value or scaling factor. createVanilla builds a fixed definition for a
 * plain entity type, with vanilla drops and default levels. Several fields are volatile and the
 * attribute map is concurrent, so values changed through setters become visible to other threads.
 */
package org.bralevan.mob;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.bralevan.boss.BossBarConfig;
import org.bralevan.boss.BossPhaseConfig;
import org.bralevan.display.DisplayConfig;
import org.bralevan.drop.DropTable;
import org.bralevan.equipment.EquipmentConfig;
import org.bralevan.level.LevelConfig;
import org.bukkit.attribute.Attribute;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;

public class MobDefinition {

    private String id;
    private EntityType type;
    private volatile String name;
    private boolean isBoss;
    private boolean vanilla;
    private volatile LevelConfig levelConfig;
    /**
     * fromConfig and createVanilla each replace this map with a new one rather than filling the
     * default.
     */
    private Map<Attribute, Double> baseAttributes = new ConcurrentHashMap<>();
    private volatile DisplayConfig displayConfig;
    private volatile EquipmentConfig equipmentConfig;
    /**
     * Starts as the empty table, and createVanilla leaves it that way. setDropTable does not
     * reject null.
     */
    private volatile DropTable dropTable = DropTable.empty();
    private boolean vanillaDrops;
    private volatile BossBarConfig bossBarConfig;
    /**
     * When filled by fromConfig, keys are lower case with hyphens. createVanilla stores the
     * caller's map as given.
     */
    private Map<String, Double> levelScaling;
    private List<AbilityConfig> abilities;
    private BossPhaseConfig phaseConfig;
    /**
     * Both limits are in seconds. A value of 0 or less disables the limit in LeashTask.
     */
    private int maxLifetime;
    private int maxCombatTime;
    private String spawnBroadcast;
    private String deathBroadcast;
    private int customModelData;
    private String modelId;
    /**
     * Percent from 0 to 100, enforced by setSpawnChance. A definition from createVanilla keeps 0.
     */
    private volatile double spawnChance;

    public boolean isVanillaDrops() {
        return vanillaDrops;
    }

    /**
     * A value of 0 or less means the definition sets no leash of its own, and LeashTask falls back
     * to the mob's generator.
     */
    private double leashDistance = 0.0;
    private String leashAction = "TELEPORT"; // RESET, PULL, TELEPORT

    public double getLeashDistance() {
        return leashDistance;
    }

    public void setLeashDistance(double leashDistance) {
        this.leashDistance = leashDistance;
    }

    public String getLeashAction() {
        return leashAction;
    }

    public void setLeashAction(String leashAction) {
        this.leashAction = leashAction;
    }

    public double getSpawnChance() {
        return spawnChance;
    }

    public void setSpawnChance(double spawnChance) {
        // isFinite rejects NaN and infinity, so only values from 0 to 100 inclusive are stored.
        if (!Double.isFinite(spawnChance) || spawnChance < 0.0 || spawnChance > 100.0) {
            throw new IllegalArgumentException("Spawn chance must be between 0 and 100");
        }
        this.spawnChance = spawnChance;
    }

    public int getCustomModelData() {
        return customModelData;
    }

    public void setCustomModelData(int customModelData) {
        this.customModelData = customModelData;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getId() {
        return id;
    }

    public EntityType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isBoss() {
        return isBoss;
    }

    public boolean isVanilla() {
        return vanilla;
    }

    public void setBoss(boolean boss) {
        isBoss = boss;
    }

    public LevelConfig getLevelConfig() {
        return levelConfig;
    }

    public Map<Attribute, Double> getBaseAttributes() {
        return baseAttributes;
    }

    public DisplayConfig getDisplayConfig() {
        return displayConfig;
    }

    public EquipmentConfig getEquipmentConfig() {
        return equipmentConfig;
    }

    public DropTable getDropTable() {
        return dropTable;
    }

    public BossBarConfig getBossBarConfig() {
        return bossBarConfig;
    }

    public Map<String, Double> getLevelScaling() {
        return levelScaling;
    }

    public List<AbilityConfig> getAbilities() {
        return abilities;
    }

    public BossPhaseConfig getPhaseConfig() {
        return phaseConfig;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(EntityType type) {
        this.type = type;
    }
    public void setLevelConfig(LevelConfig levelConfig) {
        this.levelConfig = levelConfig;
    }
    public void setDisplayConfig(DisplayConfig displayConfig) {
        this.displayConfig = displayConfig;
    }
    public void setEquipmentConfig(EquipmentConfig equipmentConfig) {
        this.equipmentConfig = equipmentConfig;
    }
    public void setDropTable(DropTable dropTable) {
        this.dropTable = dropTable;
    }
    public void setBossBarConfig(BossBarConfig bossBarConfig) {
        this.bossBarConfig = bossBarConfig;
    }

    public int getMaxLifetime() { return maxLifetime; }
    public int getMaxCombatTime() { return maxCombatTime; }
    public String getSpawnBroadcast() { return spawnBroadcast; }
    public String getDeathBroadcast() { return deathBroadcast; }

    public static MobDefinition fromConfig(ConfigurationSection config, Logger logger) {
        MobDefinition def = new MobDefinition();

        def.id = config.getString("id");
        // A missing or unusable id or type returns null rather than throwing, so callers must
        // handle null.
        if (def.id == null) {
            logger.warning("Mob definition missing 'id'");
            return null;
        }

        String typeStr = config.getString("type");
        if (typeStr == null) {
            logger.warning("Mob definition missing 'type'");
            return null;
        }

        try {
            // Locale.ROOT keeps the upper-casing independent of the server's default locale.
            def.type = EntityType.valueOf(typeStr.toUpperCase(Locale.ROOT));
            // Checks that the EntityType can be an AxoMobs mob:
            //  - its class must be a LivingEntity
            //  - the type must be spawnable
            if (def.type.getEntityClass() == null
                    || !LivingEntity.class.isAssignableFrom(def.type.getEntityClass())
                    || !def.type.isSpawnable()) {
                logger.warning("Mob type must be a spawnable living entity: " + typeStr);
                return null;
            }
        } catch (IllegalArgumentException e) {
            logger.warning("Invalid EntityType: " + typeStr);
            return null;
        }

        // The name defaults to the id.
        def.name = config.getString("name", def.id);
        def.isBoss = config.getBoolean("boss", false);

        def.levelConfig = LevelConfig.fromConfig(config.getConfigurationSection("level"));
        def.displayConfig = DisplayConfig.fromConfig(config.getConfigurationSection("display"));
        def.equipmentConfig = EquipmentConfig.fromConfig(config.getConfigurationSection("equipment"));
        // The drop table is read from the whole mob section, not from a subsection.
        def.dropTable = DropTable.fromConfig(config);
        def.vanillaDrops = config.getBoolean("vanilla-drops", false);

        def.bossBarConfig = BossBarConfig.fromConfig(config.getConfigurationSection("bossbar"));
        def.phaseConfig = BossPhaseConfig.fromConfig(config.getConfigurationSection("phases"));

        def.maxLifetime = config.getInt("max-lifetime", 0);
        def.maxCombatTime = config.getInt("max-combat-time", 0);
        def.spawnBroadcast = config.getString("spawn-broadcast", null);
        def.deathBroadcast = config.getString("death-broadcast", null);

        def.customModelData = config.getInt("custom-model-data", 0);
        // model-id wins. modelengine-id is read only as its fallback default.
        def.modelId = config.getString("model-id", config.getString("modelengine-id", null));

        // Goes through the validating setter, so a bad spawn-chance throws out of fromConfig
        // instead of returning null.
        def.setSpawnChance(config.getDouble("spawn-chance", 0.0));

        // The flat key wins over the nested leash section. Both default to a distance of 0 and the
        // action TELEPORT.
        def.leashDistance = config.getDouble("leash-distance", config.getDouble("leash.distance", 0.0));
        def.leashAction = config.getString("leash-action", config.getString("leash.action", "TELEPORT"));

        def.baseAttributes = new ConcurrentHashMap<>();
        // Top-level health, damage and speed are shortcuts. The attributes section is read
        // afterwards, so an entry there for the same attribute overrides them.
        for (String key : List.of("health", "damage", "speed")) {
            if (config.contains(key)) {
                def.baseAttributes.put(parseAttribute(key), validAttribute(key, config.getDouble(key)));
            }
        }
        ConfigurationSection attrSec = config.getConfigurationSection("attributes");
        if (attrSec != null) {
            for (String key : attrSec.getKeys(false)) {
                Attribute attr = parseAttribute(key);
                // Unknown attribute names are skipped silently, but a known name with an invalid
                // value throws.
                if (attr != null) {
                    def.baseAttributes.put(attr, validAttribute(key, attrSec.getDouble(key)));
                }
            }
        }

        def.levelScaling = new HashMap<>();
        // Factors must be finite and positive. A factor of 0 or -1 aborts the whole definition
        // with an exception.
        ConfigurationSection scalingSec = config.getConfigurationSection("level.scaling");
        if (scalingSec != null) {
            for (String key : scalingSec.getKeys(false)) {
                double factor = scalingSec.getDouble(key);
                if (!Double.isFinite(factor) || factor <= 0) {
                    throw new IllegalArgumentException("Invalid level scaling: " + key);
                }
                // Normalises keys, e.g. MAX_HEALTH becomes max-health.
                def.levelScaling.put(key.toLowerCase(Locale.ROOT).replace("_", "-"), factor);
            }
        }

        def.abilities = new ArrayList<>();
        ConfigurationSection abilitiesSec = config.getConfigurationSection("abilities");
        if (abilitiesSec != null) {
            for (String key : abilitiesSec.getKeys(false)) {
                // Each ability key is passed with its subsection. A key whose value is not a
                // section passes null.
                def.abilities.add(AbilityConfig.fromConfig(key, abilitiesSec.getConfigurationSection(key)));
            }
        }

        return def;
    }

    public static MobDefinition createVanilla(
            EntityType type,
            String formattedName,
            Map<String, Double> scaling) {
        MobDefinition def = new MobDefinition();
        // The id is built from the type name, e.g. ZOMBIE gives vanilla_zombie.
        def.id = "vanilla_" + type.name().toLowerCase(Locale.ROOT);
        def.type = type;
        def.name = formattedName;
        def.isBoss = false;
        def.vanilla = true;
        def.vanillaDrops = true;
        def.levelConfig = new LevelConfig(true, 1, 50);
        def.displayConfig = DisplayConfig.defaults();
        def.baseAttributes = new ConcurrentHashMap<>();
        // Only health 20 and damage 3 are set. Equipment, boss bar, phases and abilities stay
        // null.
        def.baseAttributes.put(Attribute.MAX_HEALTH, 20.0);
        def.baseAttributes.put(Attribute.ATTACK_DAMAGE, 3.0);
        // A null scaling map becomes an empty one. A supplied map is stored as is.
        def.levelScaling = scaling != null ? scaling : new HashMap<>();
        return def;
    }

    /**
     * Rejects NaN, infinity and negatives. Zero is rejected only for health, so health: 0 throws
     * while armor: 0 is kept.
     */
    private static double validAttribute(String name, double value) {
        if (!Double.isFinite(value) || value < 0.0
                || (name.equalsIgnoreCase("health") || name.replace("-", "_").equalsIgnoreCase("max_health")) && value == 0.0) {
            throw new IllegalArgumentException("Invalid mob attribute " + name + ": " + value);
        }
        return value;
    }

    static Attribute parseAttribute(String name) {
        // Lower-cases the name and turns hyphens into underscores, so Attack-Speed and
        // attack_speed both map to ATTACK_SPEED. Unknown names give null.
        return switch (name.toLowerCase(Locale.ROOT).replace("-", "_")) {
            case "health", "max_health" -> Attribute.MAX_HEALTH;
            case "damage", "attack_damage" -> Attribute.ATTACK_DAMAGE;
            case "movement_speed", "speed" -> Attribute.MOVEMENT_SPEED;
            case "armor" -> Attribute.ARMOR;
            case "armor_toughness" -> Attribute.ARMOR_TOUGHNESS;
            case "knockback_resistance" -> Attribute.KNOCKBACK_RESISTANCE;
            case "follow_range" -> Attribute.FOLLOW_RANGE;
            case "attack_speed" -> Attribute.ATTACK_SPEED;
            case "attack_knockback" -> Attribute.ATTACK_KNOCKBACK;

            default -> null;
        };
    }
}
