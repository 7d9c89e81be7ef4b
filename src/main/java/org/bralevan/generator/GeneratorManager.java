/*
 * Keeps the loaded generator definitions, one running GeneratorTask for each enabled generator
 * whose location has a world, and the links from spawned mob UUIDs and online players to those
 * tasks. loadAll reads every .yml in the plugin's generators folder, stops the old tasks and
 * starts new ones. startGenerator reattaches tracked mobs of that generator to its new task. As a
 * listener it gives each joining player a repeating task that sends their location to every active
 * task once a second, and cancels it when they quit. Mob removals go through generatedMobTasks to
 * the task that owns the mob.
 */
package org.bralevan.generator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bralevan.AxoMobs;
import org.bralevan.mob.MobInstance;
import org.bralevan.platform.Platform;
import org.bralevan.util.Keys;
import org.bralevan.util.TaskUtil;
import org.bralevan.util.TextUtil;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Gestor de auto-generadores de mobs.
 */
public class GeneratorManager implements Listener {

    private final AxoMobs plugin;
    /**
     * Includes disabled definitions; only started ones also appear in activeTasks under the same
     * id.
     */
    private final Map<String, GeneratorDefinition> generators = new ConcurrentHashMap<>();
    private final Map<String, GeneratorTask> activeTasks = new ConcurrentHashMap<>();
    /**
     * Entity UUID to owning task, so onGeneratedMobRemoved can notify the right generator.
     */
    private final Map<UUID, GeneratorTask> generatedMobTasks = new ConcurrentHashMap<>();
    /**
     * One presence timer per player UUID, replaced on rejoin and cancelled on quit or shutdown.
     */
    private final Map<UUID, TaskUtil.CancelableTask> playerPresenceTasks = new ConcurrentHashMap<>();

    public GeneratorManager(AxoMobs plugin) {
        this.plugin = plugin;
    }

    // ─────────── CARGA / RECARGA ──────────────────────────────────

    /**
     * Carga todos los archivos YAML de /generators y arranca los tasks.
     */
    public void loadAll() {
        // stopAll also clears the mob links, so after a reload mobs are linked again only through
        // the tracker scan in startGenerator.
        generators.clear();
        stopAll();

        File dir = new File(plugin.getDataFolder(), "generators");
        if (!dir.exists()) dir.mkdirs();

        File[] files = dir.listFiles((d, name) -> name.endsWith(".yml"));
        // listFiles gives null when the folder cannot be listed; loading then ends with no
        // generators and no tasks started.
        if (files == null) return;

        for (File file : files) {
            try {
                YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
                GeneratorDefinition def = GeneratorDefinition.fromConfig(yaml, plugin.getLogger());
                if (def != null) {
                    // A file without an explicit enabled key that still matches the bundled
                    // example is kept but disabled, so it can be listed and enabled later.
                    if (!yaml.contains("enabled") && isUnmodifiedBundledExample(file, yaml)) {
                        def.setEnabled(false);
                        plugin.getLogger().info("Bundled example generator '" + def.getId()
                                + "' is inactive by default. Set enabled: true in " + file.getName() + " to start it.");
                    }
                    // If two files share an id, the one read later replaces the earlier
                    // definition.
                    generators.put(def.getId(), def);
                }
            } catch (Exception e) {
                // A failing file is logged and skipped, and the rest still load.
                plugin.getLogger().severe("Could not load generator: " + file.getName() + ": " + e.getMessage());
            }
        }

        plugin.getLogger().info("Loaded " + generators.size() + " generators.");
        startAll();
    }

    /**
     * Arranca todos los tasks de generadores.
     */
    public void startAll() {
        for (GeneratorDefinition def : generators.values()) {
            startGenerator(def);
        }
    }

    /**
     * Arranca el task de un generador específico.
     */
    public void startGenerator(GeneratorDefinition def) {
        if (def == null || def.getId() == null) return;
        // Stopping first means repeated starts leave a single task, and a disabled definition
        // always ends up stopped.
        stopGenerator(def.getId());
        if (!def.isEnabled()) return;

        if (def.getLocation() == null || def.getLocation().getWorld() == null) {
            plugin.getLogger().warning("Generator " + def.getId() + " has invalid location, skipping.");
            return;
        }

        GeneratorTask task = new GeneratorTask(plugin, def);
        task.start();
        activeTasks.put(def.getId(), task);
        // Live mobs of this generator (kept across a reload) count toward the new task.
        for (MobInstance instance : plugin.getMobTracker().getAll()) {
            if (def.getId().equals(instance.getGeneratorId())) trackGeneratedMob(instance, task);
        }
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        startPlayerPresenceTracking(event.getPlayer());
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        UUID playerUuid = event.getPlayer().getUniqueId();
        // Removing the entry before cancelling means a later join cannot find and reuse the old
        // timer.
        TaskUtil.CancelableTask task = playerPresenceTasks.remove(playerUuid);
        if (task != null) {
            task.cancel();
        }
        for (GeneratorTask generatorTask : activeTasks.values()) {
            // Each task also drops the player from its own presence state.
            generatorTask.removePlayer(playerUuid);
        }
    }

    /**
     * Covers players who were online before the join listener saw them.
     */
    public void startPlayerPresenceTracking() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            startPlayerPresenceTracking(player);
        }
    }

    private void startPlayerPresenceTracking(Player player) {
        UUID playerUuid = player.getUniqueId();
        // Cancels any earlier timer, so a player never has two timers running.
        TaskUtil.CancelableTask oldTask = playerPresenceTasks.remove(playerUuid);
        if (oldTask != null) oldTask.cancel();

        // Runs on the player's entity scheduler after 1 tick and then every 20 ticks. It reads
        // activeTasks on every run, so generators started later are included without restarting
        // the timer.
        TaskUtil.CancelableTask task = TaskUtil.runEntityTaskTimer(plugin, player, () -> {
            Location location = player.getLocation();
            for (GeneratorTask generatorTask : activeTasks.values()) {
                generatorTask.updatePlayerPresence(playerUuid, location);
            }
        }, 1L, 20L);
        // When the scheduler returns no task, nothing is stored and quit has nothing to cancel.
        if (task != null) playerPresenceTasks.put(playerUuid, task);
    }

    private boolean isUnmodifiedBundledExample(File file, YamlConfiguration yaml) {
        // Only these two file names count as bundled examples; any other file is treated as
        // user-made.
        String resourcePath = switch (file.getName()) {
            case "example.yml" -> "generators/example.yml";
            case "example_wave_dungeon.yml" -> "generators/example_wave_dungeon.yml";
            default -> null;
        };
        if (resourcePath == null) return false;

        try (InputStream input = plugin.getResource(resourcePath)) {
            if (input == null) return false;
            YamlConfiguration bundled = YamlConfiguration.loadConfiguration(
                    new InputStreamReader(input, StandardCharsets.UTF_8));
            // The caller gets here only when the user file has no enabled key, so the bundled key
            // is removed before comparing. Any changed value makes the file count as modified.
            bundled.set("enabled", null);
            return bundled.saveToString().equals(yaml.saveToString());
        } catch (IOException e) {
            plugin.getLogger().warning("Could not compare bundled generator example " + file.getName() + ": " + e.getMessage());
            return false;
        }
    }

    /**
     * Detiene todos los tasks.
     */
    public void stopAll() {
        for (GeneratorTask task : activeTasks.values()) {
            task.stop();
        }
        activeTasks.clear();
        // Player presence timers are not touched here; shutdown cancels them.
        generatedMobTasks.clear();
    }

    /**
     * Detiene el task de un generador.
     */
    public void stopGenerator(String id) {
        GeneratorTask task = activeTasks.remove(id);
        if (task != null) {
            task.stop();
        }
        // When no task existed, task is null and nothing matches, because the concurrent map holds
        // no null values.
        generatedMobTasks.entrySet().removeIf(entry -> entry.getValue() == task);
    }

    // ─────────── CRUD ─────────────────────────────────────────────

    /**
     * Crea un nuevo generador con configuración mínima.
     */
    public GeneratorDefinition createGenerator(String id, String mobId, Location location) {
        GeneratorDefinition def = new GeneratorDefinition();
        def.setId(id);
        def.setMobId(mobId);
        def.setLocation(location);
        // Interval and radius match the fromConfig defaults, and the other settings keep their
        // field defaults.
        def.setIntervalSeconds(300);
        def.setSpawnRadius(5);
        def.setHologramEnabled(true);
        def.setHologramLines(List.of(
                "<dark_red><bold>%mob_name%",
                "<gray>⏱ Próximo spawn:",
                "<red>%time%"
        ));
        // An existing definition with the same id is replaced, and startGenerator stops its old
        // task. The file is saved before the task starts.
        generators.put(id, def);
        saveGenerator(def);
        startGenerator(def);
        return def;
    }

    /**
     * Elimina un generador.
     */
    public boolean removeGenerator(String id) {
        GeneratorDefinition def = generators.remove(id);
        // An unknown id returns false and leaves the files untouched.
        if (def == null) return false;
        stopGenerator(id);

        File file = new File(plugin.getDataFolder(), "generators/" + id + ".yml");
        if (file.exists()) file.delete();
        return true;
    }

    /**
     * Guarda un generador a YAML.
     */
    public void saveGenerator(GeneratorDefinition def) {
        File file = new File(plugin.getDataFolder(), "generators/" + def.getId() + ".yml");
        // A new, empty config is filled and saved, so keys from the old file that saveToConfig
        // does not write are lost.
        YamlConfiguration yaml = new YamlConfiguration();
        def.saveToConfig(yaml);
        try {
            yaml.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save generator " + def.getId() + ": " + e.getMessage());
        }
    }

    public GeneratorDefinition getGenerator(String id) {
        return generators.get(id);
    }

    public Map<String, GeneratorDefinition> getAll() {
        return Collections.unmodifiableMap(generators);
    }

    /**
     * Unlike getActiveTasks, this hands out the live, changeable map; resolvePlaceholder iterates
     * it.
     */
    public Map<String, GeneratorTask> getGenerators() {
        return this.activeTasks;
    }

    public Map<String, GeneratorTask> getActiveTasks() {
        return Collections.unmodifiableMap(activeTasks);
    }

    public void trackGeneratedMob(UUID mobUuid, GeneratorTask generatorTask) {
        generatedMobTasks.put(mobUuid, generatorTask);
    }

    /**
     * Links the mob in four places: the instance's generator id, the UUID map, the task's own set,
     * and the entity's persistent data. The last is written on the entity's scheduler and is
     * skipped when the entity is not loaded.
     */
    public void trackGeneratedMob(MobInstance instance, GeneratorTask generatorTask) {
        instance.setGeneratorId(generatorTask.getDefinition().getId());
        trackGeneratedMob(instance.getEntityUuid(), generatorTask);
        generatorTask.addGeneratedMob(instance.getEntityUuid());
        LivingEntity entity = instance.getEntity();
        if (entity != null) {
            TaskUtil.runEntityTask(plugin, entity, () ->
                    entity.getPersistentDataContainer().set(
                            Keys.generator(),
                            PersistentDataType.STRING,
                            generatorTask.getDefinition().getId()));
        }
    }

    public void onGeneratedMobRemoved(UUID mobUuid) {
        // Untracked or already removed UUIDs map to nothing, so repeated calls do no harm.
        GeneratorTask generatorTask = generatedMobTasks.remove(mobUuid);
        if (generatorTask != null) {
            generatorTask.onGeneratedMobRemoved(mobUuid);
        }
    }

    public void shutdown() {
        // Generators stop first, then every presence timer is cancelled and forgotten.
        stopAll();
        for (TaskUtil.CancelableTask task : playerPresenceTasks.values()) {
            task.cancel();
        }
        playerPresenceTasks.clear();
    }

    /**
     * Construye un ItemStack de diseño de spawner de un generador para recoger.
     */
    public ItemStack createGeneratorItem(String id) {
        GeneratorDefinition def = getGenerator(id);
        // With no definition, or no mob on it, the item shows the generator id as the mob name.
        String mobId = def != null && def.getMobId() != null ? def.getMobId() : id;

        ItemStack item = new ItemStack(Material.SPAWNER);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            Platform.get().displayName(meta, TextUtil.parse("<gold><bold>Generador: <white>" + id));
            Platform.get().lore(meta, List.of(
                    TextUtil.parse("<gray>Mob a generar: <yellow>" + mobId),
                    TextUtil.parse("<gray>ID Generador: <white>" + id),
                    TextUtil.parse("<yellow>Colócalo en el suelo para instalarlo")
            ));

            // Guardar ID en el NBT para identificarlo al recolocarlo
            meta.getPersistentDataContainer().set(Keys.generatorItem(), PersistentDataType.STRING, id);
            // The edited meta has to be set back on the item, or the name, lore and id tag are
            // lost.
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Resuelve un placeholder dinámico de un generador según su oleada o estado.
     */
    public static String resolvePlaceholder(GeneratorManager generatorManager, String sub) {
        // Returns null for a missing manager or an empty request, and for any request it cannot
        // match.
        if (generatorManager == null || sub == null || sub.isEmpty()) return null;
        
        // Normalizar sub a minúsculas para comparar sin distinguir mayúsculas
        String lowerSub = sub.toLowerCase(Locale.ROOT);
        
        String matchedId = null;
        GeneratorTask matchedTask = null;
        
        // Picks the longest id that is followed by an underscore, ignoring case. Example: with ids
        // dungeon and dungeon_2, the request dungeon_2_wave matches dungeon_2 and leaves "wave".
        for (Map.Entry<String, GeneratorTask> entry : generatorManager.getGenerators().entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) continue;
            String genId = entry.getKey().toLowerCase(Locale.ROOT);
            
            if (lowerSub.startsWith(genId + "_")) {
                if (matchedId == null || genId.length() > matchedId.length()) {
                    matchedId = genId;
                    matchedTask = entry.getValue();
                }
            }
        }
        
        if (matchedTask == null) return null;
        
        // The rest of the request after the id and its underscore selects which value to return.
        String req = lowerSub.substring(matchedId.length() + 1);
        
        GeneratorWaveState state = matchedTask.getWaveState();
        if (state == null) return null;
        
        // The wave state counts from 0, and the placeholder shows waves from 1.
        int currentWave = state.getCurrentWaveIndex() + 1;
        // A null definition or wave list gives 1; an empty list gives 0.
        int maxWaves = (matchedTask.getDefinition() != null && matchedTask.getDefinition().getWaves() != null) 
                ? matchedTask.getDefinition().getWaves().size() : 1;
        
        // In wave mode the countdown comes from the wave state; otherwise it is the task's
        // remaining seconds.
        int countdown = (matchedTask.getDefinition() != null && matchedTask.getDefinition().isWaveMode()) 
                ? state.getCountdownSeconds() 
                : matchedTask.getRemainingSeconds();
                
        // Each value has two request names, and any other name yields null.
        return switch (req) {
            case "wave_current", "wave" -> String.valueOf(currentWave);
            case "wave_total", "max_waves" -> String.valueOf(maxWaves);
            case "wave_mobs_remaining" -> String.valueOf(state.getAliveMobsCount());
            case "wave_countdown", "countdown" -> String.valueOf(countdown);
            case "wave_status", "status" -> state.getStatus().name();
            default -> null;
        };
    }

    /**
     * Reloads only definitions and generator tasks; player presence timers keep running and pick
     * up the new tasks.
     */
    public void reload() {
        loadAll();
    }
}
