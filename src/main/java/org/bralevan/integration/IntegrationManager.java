/*
 * Connects optional companion plugins at startup: a placeholder expansion plus custom-item
 * providers registered with AxoMobsAPI. Each hook runs only when its "integrations.<id>" config
 * flag allows it and the plugin is enabled on the server. Each hook sits in its own catch of
 * Throwable, so a class that fails to load or a hook that throws only logs a warning, leaves its
 * flag false and lets the remaining hooks run. reload relies on the flags to unregister what was
 * registered before it detects again. identifyCustomItem and resolveItem then use the registered
 * providers to turn a stack into a source and id pair and back.
 */
package org.bralevan.integration;

import java.util.Optional;

import org.bralevan.AxoMobs;
import org.bralevan.api.AxoMobsAPI;
import org.bralevan.api.provider.ItemProvider;
import org.bralevan.integration.bedrock.FloodgateHook;
import org.bralevan.integration.itemsadder.ItemsAdderProvider;
import org.bralevan.integration.oraxen.OraxenProvider;
import org.bralevan.integration.placeholder.AxoMobsExpansion;
import org.bukkit.inventory.ItemStack;

public class IntegrationManager {

    private final AxoMobs plugin;
    private boolean placeholderApiEnabled = false;
    private boolean itemsAdderEnabled = false;
    private boolean oraxenEnabled = false;
    /**
     * Holds the expansion as a Runnable whose run stops target tracking and unregisters the
     * expansion and its listener; it is set only after every registration step has succeeded.
     */
    private Runnable placeholderCleanup;

    public IntegrationManager(AxoMobs plugin) {
        this.plugin = plugin;
    }

    public void detectIntegrations() {
        if (enabled("placeholderapi") && plugin.getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            try {
                AxoMobsExpansion expansion = new AxoMobsExpansion(plugin);
                expansion.register();
                plugin.getServer().getPluginManager().registerEvents(expansion, plugin);
                // Registration and the listener come before tracking starts, so the join handler
                // covers later players while this call covers those already online.
                expansion.startTrackingTargets();
                placeholderCleanup = expansion;
                placeholderApiEnabled = true;
                plugin.getLogger().info("PlaceholderAPI integration enabled.");
            } catch (Throwable e) {
                plugin.getLogger().warning("Failed to register PlaceholderAPI expansion: " + e.getMessage());
            }
        }

        if (enabled("itemsadder") && plugin.getServer().getPluginManager().isPluginEnabled("ItemsAdder")) {
            try {
                ItemsAdderProvider provider = new ItemsAdderProvider();
                // An unavailable provider is skipped without a log line, and the flag stays false,
                // so reload will not try to unregister it.
                if (provider.isAvailable()) {
                    AxoMobsAPI.registerItemProvider(provider);
                    itemsAdderEnabled = true;
                    plugin.getLogger().info("ItemsAdder integration enabled.");
                }
            } catch (Throwable e) {
                plugin.getLogger().warning("Failed to initialize ItemsAdder integration: " + e.getMessage());
            }
        }

        if (enabled("oraxen") && plugin.getServer().getPluginManager().isPluginEnabled("Oraxen")) {
            try {
                OraxenProvider provider = new OraxenProvider();
                if (provider.isAvailable()) {
                    AxoMobsAPI.registerItemProvider(provider);
                    oraxenEnabled = true;
                    plugin.getLogger().info("Oraxen integration enabled.");
                }
            } catch (Throwable e) {
                plugin.getLogger().warning("Failed to initialize Oraxen integration: " + e.getMessage());
            }
        }

        // Bedrock support is only detected and logged: no flag is kept, and it is not gated by the
        // config.
        boolean bedrock = plugin.getServer().getPluginManager().isPluginEnabled("floodgate")
                || plugin.getServer().getPluginManager().isPluginEnabled("Geyser-Spigot");
        if (bedrock && FloodgateHook.isAvailable()) {
            plugin.getLogger().info("GeyserMC / Floodgate Bedrock integration enabled.");
        }
    }

    private boolean enabled(String id) {
        // A missing key counts as enabled, so an integration turns off only when the config sets a
        // value such as "integrations.oraxen: false".
        return plugin.getConfigManager().getConfig().getBoolean("integrations." + id, true);
    }

    /**
     * Only the placeholder hook is undone here; item providers stay registered. Nulling the field
     * makes a second call do nothing.
     */
    public void shutdown() {
        if (placeholderCleanup != null) {
            placeholderCleanup.run();
            placeholderCleanup = null;
        }
    }

    public void reload() {
        shutdown();
        // Providers are unregistered only when this manager registered them, before detection runs
        // again.
        if (itemsAdderEnabled) AxoMobsAPI.unregisterItemProvider("itemsadder");
        if (oraxenEnabled) AxoMobsAPI.unregisterItemProvider("oraxen");
        placeholderApiEnabled = false;
        itemsAdderEnabled = false;
        oraxenEnabled = false;
        detectIntegrations();
    }

    public Optional<ItemProvider> getItemProvider(String source) {
        if (source == null) return Optional.empty();
        return AxoMobsAPI.getItemProvider(source);
    }

    public boolean isPlaceholderApiEnabled() { return placeholderApiEnabled; }
    public boolean isItemsAdderEnabled() { return itemsAdderEnabled; }
    public boolean isOraxenEnabled() { return oraxenEnabled; }

    public record IdentifiedItem(String source, String id) {}

    /**
     * Providers are tried in the order getItemProviders returns them, and the first available one
     * whose getId gives a non-blank id wins; its getName becomes the source. Null, air or no match
     * gives empty.
     */
    public Optional<IdentifiedItem> identifyCustomItem(ItemStack item) {
        if (item == null || item.getType().isAir()) return Optional.empty();
        for (ItemProvider provider : AxoMobsAPI.getItemProviders()) {
            if (!provider.isAvailable()) continue;
            String id = provider.getId(item);
            if (id != null && !id.isBlank()) return Optional.of(new IdentifiedItem(provider.getName(), id));
        }
        return Optional.empty();
    }

    /**
     * Returns the fallback when source or id is null, the provider is missing or unavailable, or
     * getItem returns null; for example, a source with no registered provider returns the fallback
     * unchanged.
     */
    public ItemStack resolveItem(ItemStack fallback, String source, String id) {
        if (source == null || id == null) return fallback;
        Optional<ItemProvider> provider = getItemProvider(source);
        if (provider.isPresent() && provider.get().isAvailable()) {
            ItemStack item = provider.get().getItem(id);
            if (item != null) return item;
        }
        return fallback;
    }
}
