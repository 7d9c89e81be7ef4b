// Stand-in for the Bukkit API: the class loader of one plug-in (its own classes first, hidden names refused), for the AxoMobs stand-in server.
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public final class PluginClassLoader extends URLClassLoader {
    final Predicate<String> hidden;
    final PluginDescriptionFile description;
    final File dataFolder;
    final Server server;
    final Logger logger;
    final LifecycleEventManager<Plugin> lifecycle;
    private JavaPlugin plugin;

    /** source: a plug-in jar or classes folder holding plugin.yml; dataFolder: plugins/ under the server dir. */
    public PluginClassLoader(File source, ClassLoader parent, Predicate<String> hidden, File pluginsDir, Server server,
                             Function<String, Logger> loggers, LifecycleEventManager<Plugin> lifecycle)
            throws IOException {
        super(new URL[] {url(source)}, parent);
        this.hidden = hidden;
        try (InputStream in = open("plugin.yml")) {
            if (in == null) throw new IOException("No plugin.yml in " + source);
            this.description = new PluginDescriptionFile(in);
        }
        this.dataFolder = new File(pluginsDir, description.getName());
        this.server = server;
        this.logger = loggers.apply(description.getName());
        this.lifecycle = lifecycle;
    }

    private static URL url(File source) throws MalformedURLException {
        if (!source.exists()) throw new IllegalArgumentException("No plug-in at " + source);
        return source.toURI().toURL();
    }

    /** Creates the plug-in's main class once. */
    public JavaPlugin plugin() throws ReflectiveOperationException {
        if (plugin == null) {
            // Bukkit builds the main class in the loader's constructor and turns a class that
            // doesn't extend JavaPlugin into InvalidPluginException; here it is built on the first
            // call, and asSubclass throws ClassCastException.
            plugin = Class.forName(description.getMain(), true, this).asSubclass(JavaPlugin.class)
                    .getDeclaredConstructor().newInstance();
        }
        return plugin;
    }

    /** Runs onEnable / onDisable when the state changes. */
    public void setEnabled(boolean enabled) { plugin.setEnabled(enabled); }

    /** A resource of the plug-in itself (not of the parent), or null. */
    InputStream open(String path) throws IOException {
        URL url = findResource(path);
        if (url == null) return null;
        URLConnection connection = url.openConnection();
        connection.setUseCaches(false);
        return connection.getInputStream();
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (hidden.test(name)) throw new ClassNotFoundException(name);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                c = findResource(name.replace('.', '/') + ".class") != null ? findClass(name) : getParent().loadClass(name);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }
}
