// Stand-in for the Bukkit API: JavaPlugin (with Paper's getLifecycleManager), for the AxoMobs stand-in server.
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private final PluginClassLoader loader;
    private boolean enabled;

    protected JavaPlugin() {
        if (!(getClass().getClassLoader() instanceof PluginClassLoader l)) {
            throw new IllegalStateException("JavaPlugin requires the plug-in class loader");
        }
        loader = l;
    }

    public void onEnable() {}

    public void onDisable() {}

    final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable(); else onDisable();
    }

    @Override public final boolean isEnabled() { return enabled; }
    @Override public final String getName() { return loader.description.getName(); }
    @Override public final PluginDescriptionFile getDescription() { return loader.description; }
    @Override public final File getDataFolder() { return loader.dataFolder; }
    @Override public final Logger getLogger() { return loader.logger; }
    @Override public final Server getServer() { return loader.server; }

    public LifecycleEventManager<Plugin> getLifecycleManager() { return loader.lifecycle; }

    /** The plugin.yml command of this plug-in with that name, or null. */
    public PluginCommand getCommand(String name) {
        org.bukkit.command.Command command = org.bralevan.standin.StandinServer.get().commands().get(name);
        return command instanceof PluginCommand pc && pc.getPlugin() == this ? pc : null;
    }

    /** A file bundled in the plug-in's jar or classes folder, or null. */
    public InputStream getResource(String path) {
        try {
            // A null path fails here with NullPointerException; Bukkit's getResource throws
            // IllegalArgumentException for a null filename instead.
            return loader.open(path.replace('\\', '/'));
        } catch (IOException e) {
            return null;
        }
    }

    /** Copies a bundled file into the data folder, keeping an existing one unless replace. */
    public void saveResource(String path, boolean replace) {
        if (path == null || path.isEmpty()) throw new IllegalArgumentException("ResourcePath cannot be null or empty");
        path = path.replace('\\', '/');
        File out = new File(getDataFolder(), path);
        try (InputStream in = getResource(path)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found in " + getName());
            if (out.exists() && !replace) {
                getLogger().warning("Could not save " + out.getName() + " to " + out + " because " + out.getName() + " already exists.");
                return;
            }
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            // Bukkit logs a failed copy at SEVERE and returns; this stub throws instead.
            throw new UncheckedIOException("Could not save " + out, e);
        }
    }
}
