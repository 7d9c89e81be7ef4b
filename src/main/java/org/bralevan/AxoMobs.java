/*
 * Starts the plugin. onEnable creates each manager in dependency order and loads the mob,
 * generator and menu definitions. It then registers the event listeners, publishes the static API,
 * starts the repeating tasks and takes over chunks that were already loaded. Each field holds the
 * one shared manager, which other classes reach through the getters on this instance or on
 * getInstance. reload rereads the configuration through the same managers and hands work tied to
 * the world or an entity to the scheduler. onDisable stops the tasks and clears tracked state,
 * skipping any manager that was never created.
 */
package org.bralevan;

import java.io.File;

import org.bralevan.api.AxoMobsAPI;
import org.bralevan.boss.BossBarManager;
import org.bralevan.boss.BossPhaseManager;
import org.bralevan.command.CommandManager;
import org.bralevan.config.ConfigManager;
import org.bralevan.config.MessageManager;
import org.bralevan.display.DisplayManager;
import org.bralevan.drop.DropProcessor;
import org.bralevan.equipment.EquipmentApplier;
import org.bralevan.generator.GeneratorManager;
import org.bralevan.hologram.AxoHologramProvider;
import org.bralevan.hologram.HologramManager;
import org.bralevan.hologram.TextDisplayHologramProvider;
import org.bralevan.integration.IntegrationManager;
import org.bralevan.listener.ChunkListener;
import org.bralevan.listener.GeneratorPlaceListener;
import org.bralevan.listener.MenuListener;
import org.bralevan.listener.MobAbilityListener;
import org.bralevan.listener.MobDamageListener;
import org.bralevan.listener.MobDeathListener;
import org.bralevan.listener.MobSpawnListener;
import org.bralevan.menu.MenuManager;
import org.bralevan.mob.AbilityExecutor;
import org.bralevan.mob.LeashTask;
import org.bralevan.mob.MobFactory;
import org.bralevan.mob.MobInstance;
import org.bralevan.mob.MobRegistry;
import org.bralevan.mob.MobTracker;
import org.bralevan.mob.VanillaMobManager;
import org.bralevan.platform.Platform;
import org.bralevan.spawn.RandomSpawnManager;
import org.bralevan.util.Keys;
import org.bralevan.util.TaskUtil;
import org.bralevan.util.TextUtil;
import org.bralevan.util.WorldStateCache;
import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;

public class AxoMobs extends JavaPlugin {

    /**
     * Static handle set at the start of onEnable and cleared at the end of onDisable, so it is
     * null outside that window.
     */
    private static AxoMobs instance;

    private ConfigManager configManager;
    private MessageManager messageManager;
    private MobRegistry mobRegistry;
    private MobTracker mobTracker;
    private MobFactory mobFactory;
    private VanillaMobManager vanillaMobManager;
    private ChunkListener chunkListener;
    private DisplayManager displayManager;
    private BossBarManager bossBarManager;
    private BossPhaseManager bossPhaseManager;
    private DropProcessor dropProcessor;
    private AbilityExecutor abilityExecutor;
    private EquipmentApplier equipmentApplier;
    private RandomSpawnManager randomSpawnManager;
    private GeneratorManager generatorManager;
    private HologramManager hologramManager;
    private MenuManager menuManager;
    private IntegrationManager integrationManager;
    private CommandManager commandManager;
    private LeashTask leashTask;
    private WorldStateCache worldStateCache;

    @Override
    public void onEnable() {
        // Assigned first so that anything the constructors below look up through getInstance
        // already finds this plugin.
        instance = this;

        // Keys are initialised before any manager is built, since the managers that follow may
        // read or write entity data using these keys.
        Keys.init(this);
        // Default files are copied out before ConfigManager is created, so a first start has a
        // config.yml, language files and example definitions to load.
        saveDefaultResources();

        configManager = new ConfigManager(this);

        worldStateCache = new WorldStateCache(this);
        worldStateCache.start();

        messageManager = new MessageManager(this);

        mobRegistry = new MobRegistry(this);
        // Definitions are loaded here, before the factory, generators and menus that refer to mob
        // ids are built.
        mobRegistry.loadAll();

        mobTracker = new MobTracker();

        equipmentApplier = new EquipmentApplier(this);

        mobFactory = new MobFactory(this);

        displayManager = new DisplayManager(this);
        vanillaMobManager = new VanillaMobManager(this);

        bossBarManager = new BossBarManager(this);
        bossPhaseManager = new BossPhaseManager(this);
        dropProcessor = new DropProcessor(this);
        abilityExecutor = new AbilityExecutor(this);

        randomSpawnManager = new RandomSpawnManager(this);

        // AxoHologram is used only when three things hold: the server is not Folia,
        // integrations.axohologram is true (the default when missing), and that plugin is
        // installed. For example, a Folia server with AxoHologram installed takes the else branch
        // and logs why.
        if (!TaskUtil.isFolia() && configManager.getConfig().getBoolean("integrations.axohologram", true)
                && getServer().getPluginManager().getPlugin("AxoHologram") != null) {
            hologramManager = new HologramManager(new AxoHologramProvider());
            getLogger().info("AxoHologram integration enabled for generator holograms.");
        } else {
            hologramManager = new HologramManager(new TextDisplayHologramProvider(this));
            if (TaskUtil.isFolia() && getServer().getPluginManager().getPlugin("AxoHologram") != null) {
                getLogger().info("Using built-in TextDisplay holograms on Folia because AxoHologram has no Folia contract.");
            }
        }

        generatorManager = new GeneratorManager(this);
        generatorManager.loadAll();

        menuManager = new MenuManager(this);
        menuManager.loadAll();

        integrationManager = new IntegrationManager(this);
        integrationManager.detectIntegrations();

        commandManager = new CommandManager(this);

        // Platform-specific hooks are registered after every manager exists, since they receive
        // this plugin.
        Platform.get().register(this);

        getServer().getPluginManager().registerEvents(new MobDamageListener(this), this);
        getServer().getPluginManager().registerEvents(new MobDeathListener(this), this);
        getServer().getPluginManager().registerEvents(new MobSpawnListener(this), this);
        // These two managers are themselves listeners, so the instances registered here are the
        // same ones the getters return.
        getServer().getPluginManager().registerEvents(bossBarManager, this);
        getServer().getPluginManager().registerEvents(generatorManager, this);
        getServer().getPluginManager().registerEvents(new MenuListener(this), this);

        chunkListener = new ChunkListener(this);
        getServer().getPluginManager().registerEvents(chunkListener, this);
        // The chunk listener is registered both as a normal listener and through the platform,
        // which may attach extra platform-only events to it.
        Platform.get().registerListeners(this, chunkListener);

        getServer().getPluginManager().registerEvents(new GeneratorPlaceListener(this), this);
        getServer().getPluginManager().registerEvents(new MobAbilityListener(this), this);

        // The API is published only after every manager field is set, so calls from other plugins
        // do not hit a null manager.
        AxoMobsAPI.init(this);

        displayManager.start();
        bossBarManager.start();
        generatorManager.startPlayerPresenceTracking();
        randomSpawnManager.start();

        leashTask = new LeashTask(this);
        leashTask.start();

        // Runs last, after the listeners and tasks are active, so chunks loaded before enable are
        // handled as if they had just loaded.
        chunkListener.restoreAlreadyLoadedChunks();

        Platform.get().send(getServer().getConsoleSender(),
                TextUtil.parse("<light_purple>\n    _____                    _____        ___.           \n  /  _  \\ ___  _______     /     \\   ____\\_ |__   ______ \n /  /_\\  \\\\  \\/  /  _ \\   /  \\ /  \\ /  _ \\| __ \\ /  ___/ \n/    |    \\>    <  <_> ) /    Y    (  <_> ) \\_\\ \\\\___ \\  \n\\____|__  /__/\\_ \\____/  \\____|__  /\\____/|___  /____  > \n        \\/      \\/               \\/           \\/     \\/  \n<bold>La carga del plugin se realizo correctamente.</bold></light_purple>"));
    }

    @Override
    public void onDisable() {
        // Each manager is null-checked because onEnable may have failed partway, leaving later
        // fields unset.
        if (menuManager != null) menuManager.shutdown();
        if (leashTask != null) leashTask.stop();
        if (worldStateCache != null) worldStateCache.stop();
        if (randomSpawnManager != null) randomSpawnManager.stop();
        if (generatorManager != null) generatorManager.shutdown();
        if (bossBarManager != null) bossBarManager.cleanup();
        if (displayManager != null) displayManager.cleanup();
        if (hologramManager != null) hologramManager.cleanup();
        if (mobTracker != null) mobTracker.clear();
        if (integrationManager != null) integrationManager.shutdown();
        // Clears the registered item providers and the API's plugin reference, so later API calls
        // that need the plugin throw IllegalStateException.
        AxoMobsAPI.shutdown();
        Platform.get().cleanup();
        instance = null;
        getLogger().info("AxoMobs disabled.");
    }

    /**
     * Every listed resource is copied only when it is missing, so files the server owner has
     * edited are never overwritten.
     */
    private void saveDefaultResources() {
        saveResourceIfNotExists("config.yml");

        saveResourceIfNotExists("lang/es_ES.yml");
        saveResourceIfNotExists("lang/en_US.yml");

        String[] menus = {"main.yml", "mobs.yml", "bosses.yml", "mob-editor.yml", "boss-editor.yml", "equipment.yml",
                "generators.yml", "confirm.yml"};
        for (String menu : menus) {
            saveResourceIfNotExists("menus/" + menu);
        }

        saveResourceIfNotExists("mobs/mobs/infernal_zombie.yml");
        saveResourceIfNotExists("mobs/mobs/elite_skeleton.yml");
        saveResourceIfNotExists("mobs/bosses/undead_king.yml");

        saveResourceIfNotExists("generators/example.yml");
        saveResourceIfNotExists("generators/example_wave_dungeon.yml");
    }

    /**
     * Existence is checked first because saveResource logs a warning rather than skipping quietly
     * when the target exists and replace is false.
     */
    private void saveResourceIfNotExists(String resourcePath) {
        File file = new File(getDataFolder(), resourcePath);
        if (!file.exists()) {
            saveResource(resourcePath, false);
        }
    }

    /**
     * Reruns configuration through the live managers without recreating them. Order matters:
     * config and messages come first, and the registry reloads before the tracker maps live mobs
     * to the new definitions.
     */
    public void reload() {
        configManager.reload();
        // Caching world spawn locations touches worlds, so it is scheduled on the global task
        // rather than run inline.
        TaskUtil.runGlobalTask(this, configManager::cacheWorldSpawnLocations);

        messageManager.reload();

        mobRegistry.loadAll();
        // Live custom mobs are moved to the freshly loaded definitions so they do not keep the
        // stale ones.
        mobTracker.refreshDefinitions(mobRegistry);

        // Vanilla settings are reloaded before the loop below builds new definitions from them.
        vanillaMobManager.reload();
        for (MobInstance mob : mobTracker.getAll()) {
            if (mob.getDefinition().isVanilla()) {
                LivingEntity entity = mob.getEntity();
                if (entity != null) {
                    // Each vanilla mob's definition is rebuilt from its own entity on that
                    // entity's task, which keeps entity access on its owning thread under Folia.
                    // Entities that are no longer present are skipped.
                    TaskUtil.runEntityTask(this, entity, () -> mob.refreshDefinition(vanillaMobManager.createDefinition(entity)));
                }
            }
        }

        displayManager.reload();
        // Chunk restoration is scheduled globally so the reloaded display settings apply to mobs
        // in chunks that are already loaded.
        TaskUtil.runGlobalTask(this, chunkListener::restoreAlreadyLoadedChunks);
        bossBarManager.reload();
        generatorManager.reload();
        menuManager.reload();
        // Integration reload is also scheduled on the global task instead of running on the
        // caller's thread.
        TaskUtil.runGlobalTask(this, integrationManager::reload);
        dropProcessor.reload();
        randomSpawnManager.reload();
    }

    /**
     * Returns null before enable and after disable.
     */
    public static AxoMobs getInstance() {
        return instance;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public MessageManager getMessageManager() {
        return messageManager;
    }

    public MobRegistry getMobRegistry() {
        return mobRegistry;
    }

    public MobTracker getMobTracker() {
        return mobTracker;
    }

    public MobFactory getMobFactory() {
        return mobFactory;
    }

    public VanillaMobManager getVanillaMobManager() {
        return vanillaMobManager;
    }

    public DisplayManager getDisplayManager() {
        return displayManager;
    }

    public BossBarManager getBossBarManager() {
        return bossBarManager;
    }

    public BossPhaseManager getBossPhaseManager() {
        return bossPhaseManager;
    }

    public DropProcessor getDropProcessor() {
        return dropProcessor;
    }

    public AbilityExecutor getAbilityExecutor() {
        return abilityExecutor;
    }

    public EquipmentApplier getEquipmentApplier() {
        return equipmentApplier;
    }

    public RandomSpawnManager getRandomSpawnManager() {
        return randomSpawnManager;
    }

    public GeneratorManager getGeneratorManager() {
        return generatorManager;
    }

    public HologramManager getHologramManager() {
        return hologramManager;
    }

    public MenuManager getMenuManager() {
        return menuManager;
    }

    public IntegrationManager getIntegrationManager() {
        return integrationManager;
    }

    public CommandManager getCommandManager() {
        return commandManager;
    }

    public LeashTask getLeashTask() {
        return leashTask;
    }

    public WorldStateCache getWorldStateCache() {
        return worldStateCache;
    }
}
