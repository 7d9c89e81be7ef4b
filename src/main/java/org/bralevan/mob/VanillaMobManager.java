/*
 * Turns ordinary hostile, and optionally passive, entities into leveled, tracked mobs when vanilla
 * leveling is on. reload reads the vanilla-mobs-leveling config section into a default drop table
 * plus per-entity-type name and drop overrides; the constructor calls it once. initialize filters
 * out entities that must not be leveled and builds a vanilla MobDefinition from the entity's own
 * base attributes. It then scales those attributes for a location-derived level, tags the entity's
 * persistent data, and registers the result with the tracker, leash task and display manager. The
 * settings map and default drops are volatile and replaced whole, so a reload swaps them in one
 * write.
 */
package org.bralevan.mob;

import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bralevan.AxoMobs;
import org.bralevan.drop.DropTable;
import org.bralevan.level.LevelScaler;
import org.bralevan.platform.Platform;
import org.bralevan.util.Keys;
import org.bralevan.util.TextUtil;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Boss;
import org.bukkit.entity.Enemy;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Golem;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Slime;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class VanillaMobManager {

    /**
     * Persistent-data key in the axokoth namespace; initialize leaves entities carrying it alone.
     */
    private static final NamespacedKey KOTH_WAVE = new NamespacedKey("axokoth", "wave-koth");

    /**
     * Per-type override. Either component may be null, meaning fall back to the entity's own name
     * or to the default drops.
     */
    private record Settings(String name, DropTable drops) {
    }

    private final AxoMobs plugin;
    private volatile Map<EntityType, Settings> settings = Map.of();
    private volatile DropTable defaultDrops = DropTable.empty();

    public VanillaMobManager(AxoMobs plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        ConfigurationSection section = plugin.getConfigManager().getConfig()
                .getConfigurationSection("vanilla-mobs-leveling");
        // The top-level section itself supplies the default drop table.
        defaultDrops = readDrops(section, "vanilla-mobs-leveling");

        Map<EntityType, Settings> updated = new EnumMap<>(EntityType.class);
        ConfigurationSection types = section == null ? null : section.getConfigurationSection("types");
        if (types != null) {
            for (String key : types.getKeys(false)) {
                try {
                    // Keys match EntityType names case-insensitively, so "zombie" maps to ZOMBIE.
                    // An unknown name throws IllegalArgumentException, which is logged and skipped
                    // without aborting the reload.
                    EntityType type = EntityType.valueOf(key.toUpperCase(Locale.ROOT));
                    ConfigurationSection typeConfig = types.getConfigurationSection(key);
                    if (typeConfig == null) continue;
                    updated.put(type, new Settings(
                            typeConfig.getString("name"),
                            typeConfig.contains("drops") ? readDrops(typeConfig, "types." + key) : null));
                } catch (IllegalArgumentException exception) {
                    plugin.getLogger().warning("Invalid vanilla mob type: " + key);
                }
            }
        }
        // An immutable copy is published with a single volatile write.
        settings = Map.copyOf(updated);
    }

    /**
     * A malformed drops section yields an empty table and a warning instead of failing the reload.
     */
    private DropTable readDrops(ConfigurationSection section, String path) {
        try {
            return DropTable.fromConfig(section);
        } catch (IllegalArgumentException exception) {
            plugin.getLogger().warning("Invalid drops in " + path + ": " + exception.getMessage());
            return DropTable.empty();
        }
    }

    public static boolean isKothWave(LivingEntity entity) {
        return entity.getPersistentDataContainer().has(KOTH_WAVE, PersistentDataType.STRING);
    }

    /**
     * Null counts as legacy. Otherwise the id must start with "vanilla_", ignoring case, and the
     * rest must name an EntityType: "vanilla_zombie" is true, while "vanilla_foo" and "zombie" are
     * false.
     */
    public static boolean isLegacyVanillaId(String id) {
        if (id == null) return true;
        if (!id.regionMatches(true, 0, "vanilla_", 0, 8)) return false;
        try {
            EntityType.valueOf(id.substring(8).toUpperCase(Locale.ROOT));
            return true;
        } catch (IllegalArgumentException exception) {
            return false;
        }
    }

    /**
     * Name priority, lowest to highest: the formatted type name, then the saved original custom
     * name, then the configured per-type name.
     */
    public MobDefinition createDefinition(LivingEntity entity) {
        PersistentDataContainer pdc = entity.getPersistentDataContainer();
        String name = pdc.get(Keys.originalName(), PersistentDataType.STRING);
        if (name == null) name = TextUtil.formatName(entity.getType().name());
        Settings typeSettings = settings.get(entity.getType());
        if (typeSettings != null && typeSettings.name() != null) name = typeSettings.name();
        MobDefinition def = MobDefinition.createVanilla(entity.getType(), name,
                plugin.getConfigManager().getVanillaScaling());
        def.setDropTable(typeSettings != null && typeSettings.drops() != null ? typeSettings.drops() : defaultDrops);
        // Base attributes are replaced with this entity's current base values for the four listed
        // attributes, so scaling starts from the entity itself; attributes the entity lacks are
        // left out.
        def.getBaseAttributes().clear();
        for (Attribute a : List.of(
                Attribute.MAX_HEALTH, Attribute.ATTACK_DAMAGE,
                Attribute.MOVEMENT_SPEED, Attribute.ARMOR)) {
            AttributeInstance ai = entity.getAttribute(a);
            if (ai != null) def.getBaseAttributes().put(a, ai.getBaseValue());
        }
        return def;
    }

    public MobInstance initialize(LivingEntity entity) {
        // Players, armor stands, dead entities and koth-wave entities are never leveled.
        if (entity instanceof Player || entity instanceof ArmorStand
                || entity.isDead() || isKothWave(entity)) {
            return null;
        }

        if (!plugin.getConfigManager().isVanillaLevelingEnabled()) return null;

        PersistentDataContainer pdc = entity.getPersistentDataContainer();
        // Already tagged, either as a custom mob or by an earlier pass here, so it is not
        // initialized twice.
        if (pdc.has(Keys.mob(), PersistentDataType.BOOLEAN)) return null;
        // Only enemies, slimes, golems and bosses are leveled unless passive-mob leveling is
        // enabled.
        if (!(entity instanceof Enemy) && !(entity instanceof Slime)
                && !(entity instanceof Golem) && !(entity instanceof Boss)
                && !plugin.getConfigManager().isLevelPassiveMobs()) {
            return null;
        }

        // Save the original name (if any)
        if (Platform.get().customName(entity) != null) {
            // Stored as MiniMessage text, which createDefinition reads back as the display name.
            pdc.set(Keys.originalName(), PersistentDataType.STRING,
                    MiniMessage.miniMessage().serialize(Platform.get().customName(entity)));
        }

        int level = plugin.getConfigManager().getVanillaMobLevel(entity.getLocation());
        MobDefinition def = createDefinition(entity);

        AttributeInstance maxHp = entity.getAttribute(Attribute.MAX_HEALTH);
        // Health is captured as a fraction of max before scaling, so the mob keeps its proportion:
        // 10 of 20 HP is 0.5, and after max health scales to 40 the mob is set to 20. A missing or
        // zero max counts as full health.
        double healthFraction = maxHp != null && maxHp.getValue() > 0.0
                ? entity.getHealth() / maxHp.getValue() : 1.0;
        for (Map.Entry<Attribute, Double> attr : LevelScaler.scaleAttributes(def, level).entrySet()) {
            AttributeInstance ai = entity.getAttribute(attr.getKey());
            if (ai != null) ai.setBaseValue(attr.getValue());
        }
        // The result is clamped between 0 and the new max.
        if (maxHp != null) entity.setHealth(Math.min(maxHp.getValue(),
                Math.max(0.0, healthFraction * maxHp.getValue())));

        // These tags are what MobTracker.isAxoMob, getMobId and getMobLevel read back.
        pdc.set(Keys.mob(), PersistentDataType.BOOLEAN, true);
        pdc.set(Keys.vanilla(), PersistentDataType.BOOLEAN, true);
        pdc.set(Keys.mobId(), PersistentDataType.STRING, def.getId());
        pdc.set(Keys.level(), PersistentDataType.INTEGER, level);

        MobInstance mob = new MobInstance(def, entity.getUniqueId(), level);
        mob.setSpawnOrigin(entity.getLocation());
        // When the entity has no max-health attribute, its current health stands in as the max.
        mob.updateHealth(entity.getHealth(), maxHp != null ? maxHp.getValue() : entity.getHealth());

        plugin.getMobTracker().track(mob);
        if (plugin.getLeashTask() != null) plugin.getLeashTask().startFor(mob);
        plugin.getDisplayManager().createDisplay(mob, entity);

        return mob;
    }
}
