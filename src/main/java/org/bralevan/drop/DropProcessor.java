/*
 * Turns a killed mob's drop table into rewards. Both processDrops overloads feed the shared
 * process loop with two sinks: one adds items and experience to the death event, the other drops
 * items and spawns experience orbs at a location inside a location task. Each entry is rolled
 * against its chance independently, its item is resolved and split into stacks, and its command
 * runs from the console on the global task. The unresolved set records provider keys already
 * warned about until reload clears it.
 */
package org.bralevan.drop;

import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import org.bralevan.AxoMobs;
import org.bralevan.api.provider.ItemProvider;
import org.bralevan.mob.MobInstance;
import org.bralevan.util.NumberUtil;
import org.bralevan.util.TaskUtil;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Rolls and executes the ordered drop entries of a mob's drop table.
 */
public class DropProcessor {

    private final AxoMobs plugin;
    private final Set<String> unresolved = ConcurrentHashMap.newKeySet();

    public DropProcessor(AxoMobs plugin) {
        this.plugin = plugin;
    }

    public void reload() {
        unresolved.clear();
    }

    public void processDrops(MobInstance mob, EntityDeathEvent event, Entity killer) {
        // Experience is added in long and clamped to Integer.MAX_VALUE so the event's total can't
        // wrap negative.
        process(mob, killer == null ? null : killer.getName(),
                event.getDrops()::add,
                experience -> event.setDroppedExp((int) Math.min(Integer.MAX_VALUE,
                        (long) event.getDroppedExp() + experience)));
    }

    public void processDrops(MobInstance mob, Location location, Entity killer) {
        if (location == null || location.getWorld() == null) return;
        // The location is cloned and the killer name read before scheduling, so the task doesn't
        // depend on the caller's objects afterwards.
        Location dropLocation = location.clone();
        String killerName = killer == null ? null : killer.getName();
        TaskUtil.runLocationTask(plugin, dropLocation,
                () -> process(mob, killerName,
                        item -> dropLocation.getWorld().dropItemNaturally(dropLocation, item),
                        experience -> dropLocation.getWorld().spawn(dropLocation, ExperienceOrb.class,
                                orb -> orb.setExperience(experience))));
    }

    private void process(MobInstance mob, String killerName,
            Consumer<ItemStack> items, IntConsumer experience) {
        DropTable table = mob.getDefinition().getDropTable();
        if (table == null) return;
        for (DropEntry drop : table.getEntries()) {
            // nextDouble(100) lies in [0, 100), so chance 100 always passes and chance 0 never
            // does; chance 25 passes when the roll is below 25.
            if (ThreadLocalRandom.current().nextDouble(100) >= drop.getChance()) continue;
            try {
                // Each entry has its own try, so a failing reward is logged and the remaining
                // entries still run.
                ItemStack base = resolveItem(drop);
                if (base != null && base.getType() != Material.AIR) {
                    // Example: amount 70 with a stack limit of 64 gives a stack of 64 and a stack
                    // of 6; Math.max(1, …) keeps each pass removing at least one item.
                    int remaining = NumberUtil.randomRange(drop.getMinAmount(), drop.getMaxAmount());
                    int stackLimit = Math.max(1, base.getMaxStackSize());
                    while (remaining > 0) {
                        ItemStack stack = base.clone();
                        stack.setAmount(Math.min(remaining, stackLimit));
                        items.accept(stack);
                        remaining -= stack.getAmount();
                    }
                }
                String command = drop.getCommand();
                // Commands using %player% are skipped when there is no killer rather than run with
                // the placeholder left in.
                if (command != null && !command.isBlank()
                        && (killerName != null || !command.contains("%player%"))) {
                    command = command.replace("%mob%", mob.getDefinition().getId())
                            .replace("%level%", String.valueOf(mob.getLevel()));
                    if (killerName != null) command = command.replace("%player%", killerName);
                    String dispatched = command.startsWith("/") ? command.substring(1) : command;
                    // A separate final copy is needed because the lambda can't capture the
                    // reassigned command variable.
                    TaskUtil.runGlobalTask(plugin, () -> Bukkit.dispatchCommand(
                            Bukkit.getConsoleSender(), dispatched));
                }
                // Runs after the item and command, so an exception in either skips the experience
                // for that entry.
                if (drop.getExperience() > 0) experience.accept(drop.getExperience());
            } catch (RuntimeException e) {
                plugin.getLogger().warning("Could not process reward for "
                        + mob.getDefinition().getId() + ": " + e.getMessage());
            }
        }
    }

    /**
     * Resolution order: a snapshot or an incomplete reference returns the saved item; an available
     * provider with a non-null result returns a clone of it; otherwise the saved item is returned,
     * possibly null, meaning no item drop.
     */
    public ItemStack resolveItem(DropEntry drop) {
        ItemStack fallback = drop.getItem();
        // Snapshot drops are saved ItemStacks, not provider references, and are never resolved at runtime.
        if (drop.hasItemSnapshot()) return fallback;
        if (drop.getItemSource() == null || drop.getItemId() == null) return fallback;
        try {
            Optional<ItemProvider> provider =
                    plugin.getIntegrationManager().getItemProvider(drop.getItemSource());
            if (provider.isPresent() && provider.get().isAvailable()) {
                ItemStack resolved = provider.get().getItem(drop.getItemId());
                if (resolved != null) return resolved.clone();
            }
        } catch (RuntimeException ignored) {
            // Provider failures fall back to the saved item, if any.
        }
        String key = drop.getItemSource() + ":" + drop.getItemId();
        // add returns false for keys already present, so each unresolved reference is warned about
        // once until reload.
        if (unresolved.add(key)) {
            plugin.getLogger().warning("Cannot resolve drop item " + key
                    + "; using its saved fallback if present.");
        }
        return fallback;
    }
}
