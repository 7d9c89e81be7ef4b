/*
 * Puts a mob's configured armour and held items on a living entity, choosing for each of the six
 * slots between the saved item and a provider-supplied item. Afterwards all six drop chances are
 * set to zero so the equipment isn't dropped on death.
 */
package org.bralevan.equipment;

import java.util.Optional;

import org.bralevan.AxoMobs;
import org.bralevan.api.provider.ItemProvider;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;

public class EquipmentApplier {

    private final AxoMobs plugin;

    public EquipmentApplier(AxoMobs plugin) {
        this.plugin = plugin;
    }

    /**
     * A null config or missing equipment changes nothing; a slot with neither an item nor a
     * resolved provider item is set to null, clearing what the entity had there.
     */
    public void apply(LivingEntity entity, EquipmentConfig config) {
        if (config == null) return;
        EntityEquipment eq = entity.getEquipment();
        if (eq == null) return;

        eq.setHelmet(resolveItem(config.getHelmet(), config.getHelmetSource(), config.getHelmetId()));
        eq.setChestplate(resolveItem(config.getChestplate(), config.getChestplateSource(), config.getChestplateId()));
        eq.setLeggings(resolveItem(config.getLeggings(), config.getLeggingsSource(), config.getLeggingsId()));
        eq.setBoots(resolveItem(config.getBoots(), config.getBootsSource(), config.getBootsId()));
        eq.setItemInMainHand(resolveItem(config.getMainHand(), config.getMainHandSource(), config.getMainHandId()));
        eq.setItemInOffHand(resolveItem(config.getOffHand(), config.getOffHandSource(), config.getOffHandId()));

        eq.setHelmetDropChance(0.0f);
        eq.setChestplateDropChance(0.0f);
        eq.setLeggingsDropChance(0.0f);
        eq.setBootsDropChance(0.0f);
        eq.setItemInMainHandDropChance(0.0f);
        eq.setItemInOffHandDropChance(0.0f);
    }

    private ItemStack resolveItem(ItemStack fallback, String source, String id) {
        // An item with meta counts as a complete saved item and beats the provider; a plain item
        // is only used when the provider is absent, unavailable or returns null. Provider
        // exceptions are not caught here.
        if (fallback != null && fallback.hasItemMeta()) return fallback.clone();
        if (source != null && id != null) {
            Optional<ItemProvider> provider = plugin.getIntegrationManager().getItemProvider(source);
            if (provider.isPresent() && provider.get().isAvailable()) {
                ItemStack item = provider.get().getItem(id);
                if (item != null) return item.clone();
            }
        }
        return fallback == null ? null : fallback.clone();
    }
}
