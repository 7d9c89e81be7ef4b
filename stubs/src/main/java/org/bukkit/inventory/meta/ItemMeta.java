// Stand-in for the Bukkit API: ItemMeta, for the AxoMobs stand-in server.
package org.bukkit.inventory.meta;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.persistence.PersistentDataHolder;

public interface ItemMeta extends PersistentDataHolder, Cloneable {

    boolean hasDisplayName();

    /** Paper: the name as a component, null when none. */
    Component displayName();

    void displayName(Component name);

    void setDisplayName(String name);

    boolean hasLore();

    /** Paper: the lore lines as components, null when none. */
    List<Component> lore();

    void lore(List<? extends Component> lore);

    void setLore(List<String> lore);
}
