/*
 * Picks one platform adapter per JVM: the Spigot base class when Paper's lifecycle API is missing,
 * otherwise FoliaPlatform or PaperPlatform loaded by name. Detection and creation happen once
 * during class initialization, and the results are cached in static fields.
 */
package org.bralevan.platform;

public final class Platform {

    // Paper and Folia are detected by probing for classes that only they ship.
    private static final boolean FOLIA = present("io.papermc.paper.threadedregions.RegionizedServer");
    private static final boolean PAPER = present("io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents");
    /**
     * Declared after the flags because static initializers run in order and create reads PAPER and
     * FOLIA.
     */
    private static final SpigotPlatform INSTANCE = create();

    private Platform() {}

    public static SpigotPlatform get() {
        return INSTANCE;
    }

    public static boolean isPaper() {
        return PAPER;
    }

    public static boolean isFolia() {
        return FOLIA;
    }

    private static boolean present(String name) {
        try {
            // Passing false leaves the probed class uninitialized; only its presence is checked.
            Class.forName(name, false, Platform.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException ignored) {
            return false;
        }
    }

    private static SpigotPlatform create() {
        if (!PAPER) return new SpigotPlatform();
        String name = FOLIA ? "FoliaPlatform" : "PaperPlatform";
        try {
            // Loaded by name rather than referenced directly, so a subclass is only loaded when it
            // is the one chosen.
            return (SpigotPlatform) Class.forName("org.bralevan.platform." + name)
                    .getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot initialize " + name, e);
        }
    }
}
