/*
 * Holds every mob and boss definition in memory and keeps it in step with one YAML file per id.
 * loadAll builds fresh maps from both directories and publishes them at the end, while the save
 * methods read the file back, overwrite only the keys they own, write it, and only then touch the
 * in-memory state. The files map remembers where each id lives, so later saves return to the same
 * file. All writers are synchronized on the registry; readers use the volatile maps without a
 * lock.
 */
package org.bralevan.mob;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bralevan.AxoMobs;
import org.bralevan.boss.BossBarConfig;
import org.bralevan.display.DisplayConfig;
import org.bralevan.drop.DropTable;
import org.bralevan.equipment.EquipmentConfig;
import org.bralevan.equipment.ItemSerializer;
import org.bralevan.level.LevelConfig;
import org.bukkit.attribute.Attribute;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;

/**
 * Loads mob definitions from plugins/AxoMobs/mobs/mobs/*.yml and bosses from mobs/bosses/*.yml,
 * one definition per file, and writes editor changes back to the same file. Between reloads a
 * definition is always the same object, because the editors compare identities.
 */
public class MobRegistry {

    /**
     * Names written for attributes that have no shorthand key. MobDefinition.parseAttribute reads
     * each of them back.
     */
    private static final List<String> ATTRIBUTE_NAMES = List.of("armor", "armor-toughness",
            "knockback-resistance", "follow-range", "attack-speed", "attack-knockback");

    /**
     * Supplies the data folder that every path is built from and the logger for all warnings.
     */
    private final AxoMobs plugin;
    /**
     * Swapped as whole maps on load, so readers see either the old set or the new one. Saves of new
     * definitions copy the map before adding.
     */
    private volatile Map<String, MobDefinition> mobs = Map.of();
    /**
     * Same swap rule as mobs. One id is never in both maps: load rejects duplicates across both,
     * and register removes the id from both before adding it.
     */
    private volatile Map<String, MobDefinition> bosses = Map.of();
    /**
     * Id to the file it was loaded from or first saved to. fileFor reads it, and saveMob uses it
     * to let already-loaded ids skip the id format check.
     */
    private volatile Map<String, File> files = Map.of();

    /**
     * Nothing is read here, so until loadAll runs every lookup sees the empty maps.
     */
    public MobRegistry(AxoMobs plugin) {
        this.plugin = plugin;
    }

    /**
     * Definitions from the previous load are dropped. An editor still holding one of them then
     * fails the getAny identity check in saveEquipment and saveDrops, which return false.
     */
    public synchronized void loadAll() {
        File root = new File(plugin.getDataFolder(), "mobs");
        Map<String, MobDefinition> loadedMobs = new LinkedHashMap<>();
        Map<String, MobDefinition> loadedBosses = new LinkedHashMap<>();
        Map<String, File> loadedFiles = new LinkedHashMap<>();

        // mobs/ is read before bosses/, so when the same id appears in both, the mobs/ file is
        // kept and the bosses/ file is skipped as a duplicate.
        loadDirectory(new File(root, "mobs"), false, loadedMobs, loadedBosses, loadedFiles);
        loadDirectory(new File(root, "bosses"), true, loadedMobs, loadedBosses, loadedFiles);

        mobs = loadedMobs;
        bosses = loadedBosses;
        files = loadedFiles;
        plugin.getLogger().info("Loaded " + loadedMobs.size() + " mobs and " + loadedBosses.size() + " bosses.");
    }

    /**
     * Either directory is created when missing, so the first start leaves both directories in
     * place for the saves.
     */
    private void loadDirectory(File directory, boolean bossDirectory, Map<String, MobDefinition> loadedMobs,
                               Map<String, MobDefinition> loadedBosses, Map<String, File> loadedFiles) {
        if (!directory.exists()) directory.mkdirs();
        File[] list = directory.listFiles((dir, name) -> name.endsWith(".yml"));
        // listFiles returns null when the path is not a readable directory; the directory then
        // adds nothing, and the other directory still loads.
        if (list == null) return;
        // Sorted by file name, so the load order, and with it list and spawn-candidate order, does
        // not depend on the file system.
        Arrays.sort(list, Comparator.comparing(File::getName));

        for (File file : list) {
            YamlConfiguration yaml = load(file);
            // load has already logged why the file could not be read, so the file is skipped
            // without a second message.
            if (yaml == null) continue;
            MobDefinition def;
            try {
                // A thrown IllegalArgumentException and a null result both mark one bad file. Each
                // case skips only that file, and the remaining files still load.
                def = MobDefinition.fromConfig(yaml, plugin.getLogger());
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Skipping mob file " + file.getName() + ": " + e.getMessage());
                continue;
            }
            if (def == null) {
                plugin.getLogger().warning("Skipping mob file " + file.getName() + ": invalid definition.");
                continue;
            }
            // Every file under bosses/ is a boss, whatever its "boss" key says.
            if (bossDirectory) def.setBoss(true);
            // find ignores case, so an id "Zombie" followed by "zombie" counts as a duplicate. The
            // file that sorts first by name keeps the id, and a file in mobs/ with boss set to
            // true still blocks the same id in bosses/.
            if (find(loadedMobs, def.getId()) != null || find(loadedBosses, def.getId()) != null) {
                plugin.getLogger().warning("Skipping mob file " + file.getName() + ": duplicate id " + def.getId());
                continue;
            }
            (def.isBoss() ? loadedBosses : loadedMobs).put(def.getId(), def);
            // Only files that produced a registered definition are remembered, so a skipped file
            // is never written to by fileFor.
            loadedFiles.put(def.getId(), file);
        }
    }

    /**
     * Exact id first, then ignoring case.
     */
    private static MobDefinition find(Map<String, MobDefinition> map, String id) {
        // An exact hit costs one lookup. A miss scans every entry, and if two keys match ignoring
        // case, the first in insertion order is returned.
        MobDefinition def = map.get(id);
        if (def != null) return def;
        for (Map.Entry<String, MobDefinition> entry : map.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(id)) return entry.getValue();
        }
        return null;
    }

    /**
     * Looks in mobs and bosses alike. Returns null for null or unknown ids.
     */
    public MobDefinition getAny(String id) {
        if (id == null) return null;
        MobDefinition def = find(mobs, id);
        // Mobs are searched before bosses.
        return def != null ? def : find(bosses, id);
    }

    /**
     * A new map with the mobs first, then the bosses.
     */
    public Map<String, MobDefinition> getAll() {
        // putAll lets a boss replace a mob under the same key. The result is a snapshot and does
        // not follow later reloads.
        Map<String, MobDefinition> all = new LinkedHashMap<>(mobs);
        all.putAll(bosses);
        return Collections.unmodifiableMap(all);
    }

    public Map<String, MobDefinition> getMobs() {
        // The view wraps the map held at call time; after a reload or register swaps the field, a
        // view held from before still shows the old set.
        return Collections.unmodifiableMap(mobs);
    }

    public Map<String, MobDefinition> getBosses() {
        return Collections.unmodifiableMap(bosses);
    }

    /**
     * Read on each call, because the editor can change a spawn chance at any time. The order is
     * the list order, which MobSpawnListener uses as priority.
     */
    public List<MobDefinition> getSpawnCandidates(EntityType type) {
        // Mobs come before bosses, each in load order. A spawn chance of zero or below excludes
        // the definition, so a chance set to 0 in the editor stops spawning on the next call.
        List<MobDefinition> candidates = new ArrayList<>();
        for (Map<String, MobDefinition> map : List.of(mobs, bosses)) {
            for (MobDefinition def : map.values()) {
                if (def.getType() == type && def.getSpawnChance() > 0) candidates.add(def);
            }
        }
        return candidates;
    }

    /**
     * Letters, digits, '-' and '_', 1 to 64 characters, so an id is always a safe file name.
     */
    public static boolean isValidId(String id) {
        // The pattern must match the whole id. For example, "cave_spider-2" passes, while "cave
        // spider", "a.b" and an empty string fail.
        return id != null && id.matches("[A-Za-z0-9_-]{1,64}");
    }

    /**
     * Writes the settings the editor changes (name, type, boss flag, level range, attributes,
     * display, boss bar, spawn chance) into the definition's file and keeps every other key, such
     * as abilities, phases, drops or equipment. A new definition gets a new file, with its drops
     * and equipment, and is registered. Returns false when a new definition's id is invalid or the
     * file cannot be read or written.
     */
    public synchronized boolean saveMob(MobDefinition def) {
        if (def == null || def.getId() == null) return false;
        // The id names a new file, so it must be a safe file name; loaded files keep their name.
        if (!files.containsKey(def.getId()) && !isValidId(def.getId())) return false;
        File file = fileFor(def);
        // A file is fresh only when it does not exist yet. Equipment and drops are written only
        // for fresh files, because for existing files saveEquipment and saveDrops own those
        // sections.
        boolean fresh = !file.exists();
        // For a fresh file load gives an empty config, so the new file holds only the keys set
        // below.
        YamlConfiguration yaml = load(file);
        if (yaml == null) return false;

        try {
            yaml.set("id", def.getId());
            // A definition without a type is written as ZOMBIE.
            yaml.set("type", def.getType() != null ? def.getType().name() : "ZOMBIE");
            yaml.set("name", def.getName());
            // Setting null removes the key, so a non-boss file has no "boss" key at all rather
            // than false.
            yaml.set("boss", def.isBoss() ? true : null);

            LevelConfig level = def.getLevelConfig();
            // A null level, display or boss bar config leaves that section of the file as it was.
            if (level != null) {
                yaml.set("level.enabled", level.isEnabled());
                yaml.set("level.min", level.getMin());
                yaml.set("level.max", level.getMax());
            }

            writeAttributes(yaml, def.getBaseAttributes());

            DisplayConfig display = def.getDisplayConfig();
            if (display != null) {
                yaml.set("display.name", display.isShowName());
                yaml.set("display.level", display.isShowLevel());
                yaml.set("display.health", display.isShowHealth());
                yaml.set("display.name-format", display.getNameFormat());
                yaml.set("display.level-format", display.getLevelFormat());
                yaml.set("display.health-format", display.getHealthFormat());
            }

            BossBarConfig bar = def.getBossBarConfig();
            // A disabled bar is written only over an existing section, so mobs that never had a
            // bar keep their files free of one.
            if (bar != null && (bar.isEnabled() || yaml.isConfigurationSection("bossbar"))) {
                yaml.set("bossbar.enabled", bar.isEnabled());
                yaml.set("bossbar.title", bar.getTitle());
                // A null color or style removes that key instead of writing a placeholder.
                yaml.set("bossbar.color", bar.getColor() != null ? bar.getColor().name() : null);
                yaml.set("bossbar.style", bar.getStyle() != null ? bar.getStyle().name() : null);
                yaml.set("bossbar.radius", bar.getRadius());
            }

            yaml.set("spawn-chance", def.getSpawnChance());

            if (fresh) {
                writeEquipment(yaml, def.getEquipmentConfig());
                DropTable drops = def.getDropTable();
                // An empty drop table writes no "drops" key.
                if (drops != null && !drops.getEntries().isEmpty()) yaml.set("drops", drops.toList());
            }
        } catch (IllegalStateException e) {
            // An item that cannot be serialized completely is not saved at all.
            plugin.getLogger().warning("Could not save mob " + def.getId() + ": " + e.getMessage());
            return false;
        }

        // Registration waits for a successful write, so a failed write leaves the registry maps
        // unchanged.
        if (!write(yaml, file, def.getId())) return false;
        register(def, file);
        return true;
    }

    /**
     * Compare-and-set on the equipment: refused unless the registry still holds this definition
     * and the definition still holds expected (null when it had none). Only the equipment section
     * of the file is replaced, and the definition is updated only after the file is written.
     */
    public synchronized boolean saveEquipment(MobDefinition def, EquipmentConfig expected, EquipmentConfig replacement) {
        // Both checks compare identities. If two editors open the same equipment, the first save
        // replaces the config and succeeds, and the second still passes the old object as expected
        // and gets false. A definition replaced by a reload or by saveMob also fails.
        if (def == null || getAny(def.getId()) != def || def.getEquipmentConfig() != expected) return false;
        File file = fileFor(def);
        YamlConfiguration yaml = load(file);
        if (yaml == null) return false;
        try {
            // Only the equipment section changes; every other key read from the file is written
            // back unchanged. A null replacement clears the section.
            writeEquipment(yaml, replacement);
        } catch (IllegalStateException e) {
            plugin.getLogger().warning("Could not save equipment of " + def.getId() + ": " + e.getMessage());
            return false;
        }
        if (!write(yaml, file, def.getId())) return false;
        // The definition changes only after the file is written, so a failed write leaves file and
        // definition in agreement.
        def.setEquipmentConfig(replacement);
        return true;
    }

    /**
     * Compare-and-set on the drop table, with the same rules as saveEquipment. Only the "drops"
     * list of the file is replaced.
     */
    public synchronized boolean saveDrops(MobDefinition def, DropTable expected, DropTable replacement) {
        // Unlike saveEquipment, a null replacement is refused, so this method cannot clear drops
        // by passing null.
        if (def == null || replacement == null || getAny(def.getId()) != def || def.getDropTable() != expected) return false;
        File file = fileFor(def);
        YamlConfiguration yaml = load(file);
        if (yaml == null) return false;
        try {
            // toList can throw IllegalStateException for an item it cannot serialize; the file is
            // then left untouched.
            yaml.set("drops", replacement.toList());
        } catch (IllegalStateException e) {
            plugin.getLogger().warning("Could not save drops of " + def.getId() + ": " + e.getMessage());
            return false;
        }
        if (!write(yaml, file, def.getId())) return false;
        def.setDropTable(replacement);
        return true;
    }

    /**
     * The file the definition was loaded from, or a new one named after its id, under bosses/ for
     * bosses.
     */
    private File fileFor(MobDefinition def) {
        // Only the exact id is looked up here. The boss flag picks the directory only for new
        // files, so a loaded mob turned into a boss keeps its file under mobs/.
        File known = files.get(def.getId());
        if (known != null) return known;
        File directory = new File(new File(plugin.getDataFolder(), "mobs"), def.isBoss() ? "bosses" : "mobs");
        // Ids reaching this line for a new file have passed isValidId in saveMob, or are checked
        // already loaded in the other save methods.
        return new File(directory, def.getId() + ".yml");
    }

    /**
     * An unreadable file gives null instead of an empty config, so a save never replaces a broken
     * file with only the editor's keys.
     */
    private YamlConfiguration load(File file) {
        YamlConfiguration yaml = new YamlConfiguration();
        // A missing file is the normal case for a new definition and gives an empty config.
        if (!file.exists()) return yaml;
        try {
            // Any read or YAML parse failure lands in the catch below and gives null.
            yaml.loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
            return yaml;
        } catch (Exception e) {
            plugin.getLogger().warning("Could not read " + file.getName() + ": " + e.getMessage());
            return null;
        }
    }

    private boolean write(YamlConfiguration yaml, File file, String id) {
        try {
            // Recreates the directory in case it was deleted after loading.
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            yaml.save(file);
            return true;
        } catch (IOException e) {
            plugin.getLogger().warning("Could not save mob " + id + ": " + e.getMessage());
            return false;
        }
    }

    /**
     * A definition already registered stays in place. A new one, or one replacing another object
     * with the same id, is added to copies of the maps.
     */
    private void register(MobDefinition def, File file) {
        // The file entry is rewritten even for a registered definition; for a known id it maps to
        // the same file.
        Map<String, File> updatedFiles = new LinkedHashMap<>(files);
        updatedFiles.put(def.getId(), file);
        files = updatedFiles;
        // The editor's object is already the registered one, so the maps stay untouched and
        // identity checks keep passing.
        if (getAny(def.getId()) == def) return;
        Map<String, MobDefinition> updatedMobs = new LinkedHashMap<>(mobs);
        Map<String, MobDefinition> updatedBosses = new LinkedHashMap<>(bosses);
        // Removing from both maps lets a changed boss flag move the id between maps. A re-added id
        // goes to the end of its map, so its spawn-candidate priority drops behind every other
        // definition of that map.
        updatedMobs.remove(def.getId());
        updatedBosses.remove(def.getId());
        (def.isBoss() ? updatedBosses : updatedMobs).put(def.getId(), def);
        mobs = updatedMobs;
        bosses = updatedBosses;
    }

    /**
     * Health, damage and speed go to their shorthand keys and every other attribute to the
     * attributes section. An alias of the same attribute left in the attributes section would
     * override the shorthand on load, so it is removed. Unknown attribute keys are kept.
     */
    private void writeAttributes(YamlConfiguration yaml, Map<Attribute, Double> attributes) {
        // A null map leaves every attribute key in the file as it was.
        if (attributes == null) return;
        ConfigurationSection section = yaml.getConfigurationSection("attributes");
        if (section != null) {
            for (String key : section.getKeys(false)) {
                // Every key parseAttribute recognizes is cleared, so the loops below write the
                // only remaining copy of each attribute.
                if (MobDefinition.parseAttribute(key) != null) section.set(key, null);
            }
        }
        for (String shorthand : List.of("health", "damage", "speed")) {
            Double value = attributes.get(MobDefinition.parseAttribute(shorthand));
            // An attribute missing from the map sets null and so removes its shorthand key.
            yaml.set(shorthand, value);
        }
        for (String name : ATTRIBUTE_NAMES) {
            Double value = attributes.get(MobDefinition.parseAttribute(name));
            // Absent attributes are not written back, so they stay removed by the clearing step
            // above.
            if (value != null) yaml.set("attributes." + name, value);
        }
        section = yaml.getConfigurationSection("attributes");
        // A section emptied by the clearing step is removed rather than left as an empty map.
        if (section != null && section.getKeys(false).isEmpty()) yaml.set("attributes", null);
    }

    /**
     * Replaces the equipment section. Provider slots keep source and id, with the plain material as
     * fallback (a saved base64 item would make EquipmentConfig drop the reference); other items
     * are saved in full through ItemSerializer.
     */
    private void writeEquipment(YamlConfiguration yaml, EquipmentConfig config) {
        // Clearing first makes slots emptied in the editor disappear from the file.
        yaml.set("equipment", null);
        if (config == null) return;
        ConfigurationSection section = yaml.createSection("equipment");
        writeSlot(section, "helmet", config.getHelmet(), config.getHelmetSource(), config.getHelmetId());
        writeSlot(section, "chestplate", config.getChestplate(), config.getChestplateSource(), config.getChestplateId());
        writeSlot(section, "leggings", config.getLeggings(), config.getLeggingsSource(), config.getLeggingsId());
        writeSlot(section, "boots", config.getBoots(), config.getBootsSource(), config.getBootsId());
        writeSlot(section, "main-hand", config.getMainHand(), config.getMainHandSource(), config.getMainHandId());
        writeSlot(section, "off-hand", config.getOffHand(), config.getOffHandSource(), config.getOffHandId());
        // With every slot empty no equipment section is left.
        if (section.getKeys(false).isEmpty()) yaml.set("equipment", null);
    }

    private void writeSlot(ConfigurationSection section, String key, ItemStack item, String source, String id) {
        // A provider reference needs both source and id; with only one of them the slot is saved
        // as a full item.
        if (source != null && id != null) {
            section.set(key + ".source", source);
            section.set(key + ".id", id);
            // Air or a missing item writes no fallback material.
            if (item != null && !item.getType().isAir()) section.set(key + ".material", item.getType().name());
        } else if (item != null) {
            // ItemSerializer can throw IllegalStateException, which saveMob and saveEquipment
            // catch to refuse the whole save.
            ItemSerializer.serialize(section, key, item);
        }
    }
}
