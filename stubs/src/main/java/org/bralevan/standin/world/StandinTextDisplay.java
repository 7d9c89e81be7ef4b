// Stand-in server: text display entities (name tags and holograms).
package org.bralevan.standin.world;

import net.kyori.adventure.text.Component;
import static org.bralevan.standin.item.StandinItemMeta.LEGACY;
import org.bralevan.standin.StandinServer;
import org.bukkit.Color;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.TextDisplay;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class StandinTextDisplay extends StandinEntity implements TextDisplay {
    private Component text = Component.empty();
    private Billboard billboard = Billboard.FIXED;
    private TextAlignment alignment = TextAlignment.CENTER;
    private Color background;
    private boolean seeThrough, shadowed;
    private Transformation transformation = new Transformation(new Vector3f(), new Quaternionf(), new Vector3f(1, 1, 1), new Quaternionf());

    StandinTextDisplay() {
        super(EntityType.TEXT_DISPLAY);
    }

    /** The text as plain text, for the console. */
    public String plainText() { return StandinServer.plain(text); }

    @Override public void setText(String text) { this.text = text == null ? Component.empty() : LEGACY.deserialize(text); }
    @Override public void text(Component text) { this.text = text == null ? Component.empty() : text; }
    /**
     * These settings are only kept in fields; nothing in this stub reads them back or shows the
     * display, unlike a server, which renders them for players.
     */
    @Override public void setBillboard(Billboard billboard) { this.billboard = billboard; }
    @Override public Transformation getTransformation() { return transformation; }
    @Override public void setTransformation(Transformation transformation) { this.transformation = transformation; }
    @Override public void setAlignment(TextAlignment alignment) { this.alignment = alignment; }
    @Override public void setBackgroundColor(Color color) { background = color; }
    @Override public void setSeeThrough(boolean seeThrough) { this.seeThrough = seeThrough; }
    @Override public void setShadowed(boolean shadowed) { this.shadowed = shadowed; }
}
