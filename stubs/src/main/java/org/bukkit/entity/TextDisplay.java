// Stand-in for the Bukkit API: TextDisplay, for the AxoMobs stand-in server.
package org.bukkit.entity;

import net.kyori.adventure.text.Component;
import org.bukkit.Color;

public interface TextDisplay extends Display {
    /**
     * Bukkit also has LEFT and RIGHT.
     */
    enum TextAlignment { CENTER }

    void setText(String text);

    void text(Component text);

    void setAlignment(TextAlignment alignment);

    void setBackgroundColor(Color color);

    void setSeeThrough(boolean seeThrough);

    void setShadowed(boolean shadowed);
}
