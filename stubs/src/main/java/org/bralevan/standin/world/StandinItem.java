// Stand-in server: an item stack lying in the world.
package org.bralevan.standin.world;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class StandinItem extends StandinEntity implements Item {
    private final ItemStack stack;

    StandinItem(ItemStack stack) {
        super(EntityType.ITEM);
        this.stack = stack.clone();
    }

    public ItemStack getItemStack() { return stack.clone(); }
}
