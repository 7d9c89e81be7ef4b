/*
 * Links generator definitions to physical blocks. Placing a block from an item that carries a
 * generator id either installs that id's unplaced definition at the block or creates a new
 * generator at the first free suffixed id. In the second case, settings are copied from the
 * existing definition when there is one. Breaking or exploding the block at a generator's exact
 * location removes the definition and drops a new generator item for it at the block centre. Every
 * handler runs at highest priority and skips events that are already cancelled.
 */
package org.bralevan.listener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bralevan.AxoMobs;
import org.bralevan.generator.GeneratorDefinition;
import org.bralevan.util.Keys;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class GeneratorPlaceListener implements Listener {

    private final AxoMobs plugin;

    public GeneratorPlaceListener(AxoMobs plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        ItemStack item = event.getItemInHand();
        // Only items with meta holding the generator item tag are handled, so ordinary blocks
        // place normally.
        if (item == null || !item.hasItemMeta()) return;

        PersistentDataContainer pdc = item.getItemMeta().getPersistentDataContainer();
        if (!pdc.has(Keys.generatorItem(), PersistentDataType.STRING)) return;

        String genId = pdc.get(Keys.generatorItem(), PersistentDataType.STRING);
        if (genId == null) return;

        Player player = event.getPlayer();
        Location placeLoc = event.getBlockPlaced().getLocation();

        GeneratorDefinition existing = plugin.getGeneratorManager().getGenerator(genId);
        // A definition that exists but has no location is installed under its own id. It is
        // stopped, moved, saved and only then restarted, so the running task picks up the new
        // location.
        if (existing != null && existing.getLocation() == null) {
            plugin.getGeneratorManager().stopGenerator(genId);
            existing.setLocation(placeLoc);
            plugin.getGeneratorManager().saveGenerator(existing);
            plugin.getGeneratorManager().startGenerator(existing);

            plugin.getMessageManager().sendWithPrefix(player, "generator.installed", Map.of("id", genId));
        } else {
            // Without an existing definition, the mob is the registry's first key in iteration
            // order, or "infernal_zombie" if the registry is empty.
            String mobId = existing != null ? existing.getMobId()
                    : plugin.getMobRegistry().getAll().isEmpty() ? "infernal_zombie" : plugin.getMobRegistry().getAll().keySet().iterator().next();

            // Pick the first free id, starting at suffix _2
            String newGenId = genId;
            int count = 1;
            // Only ids whose generator already has a location count as taken. With gen and gen_2
            // both placed, the loop tries gen, then gen_2, and stops at gen_3. A suffixed id that
            // exists but has no location also stops the loop and is passed to createGenerator.
            while (plugin.getGeneratorManager().getGenerator(newGenId) != null
                    && plugin.getGeneratorManager().getGenerator(newGenId).getLocation() != null) {
                count++;
                newGenId = genId + "_" + count;
            }

            GeneratorDefinition newDef = plugin.getGeneratorManager().createGenerator(newGenId, mobId, placeLoc);

            // A copy of a placed generator inherits all its settings and is saved and restarted
            // after they are set. A fresh one keeps what createGenerator gave it.
            if (existing != null) {
                newDef.setMinLevel(existing.getMinLevel());
                newDef.setMaxLevel(existing.getMaxLevel());
                newDef.setIntervalSeconds(existing.getIntervalSeconds());
                newDef.setSpawnRadius(existing.getSpawnRadius());
                newDef.setMaxNearby(existing.getMaxNearby());
                newDef.setHologramEnabled(existing.isHologramEnabled());
                newDef.setHologramOffset(existing.getHologramOffset());
                newDef.setHologramLines(existing.getHologramLines());
                newDef.setLeashDistance(existing.getLeashDistance());
                newDef.setLeashAction(existing.getLeashAction());
                newDef.setWaveMode(existing.isWaveMode());
                newDef.setWaveResetTimeSeconds(existing.getWaveResetTimeSeconds());
                newDef.setWaves(existing.getWaves());

                // The copy is saved and started only after every setting is applied, so it never
                // runs with the defaults from createGenerator.
                plugin.getGeneratorManager().saveGenerator(newDef);
                plugin.getGeneratorManager().startGenerator(newDef);
            }

            plugin.getMessageManager().sendWithPrefix(player, "generator.installed", Map.of("id", newGenId));
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        Block block = event.getBlock();
        Location blockLoc = block.getLocation();

        // The values are copied first, so the loop does not walk the manager's own collection
        // while removeGenerator runs.
        for (GeneratorDefinition def : new ArrayList<>(plugin.getGeneratorManager().getAll().values())) {
            Location genLoc = def.getLocation();
            if (genLoc == null || genLoc.getWorld() == null) continue;
            if (!genLoc.getWorld().equals(blockLoc.getWorld())) continue;
            // Matching uses the world and integer block coordinates, so a generator stored at
            // fractional coordinates still matches its block.
            if (genLoc.getBlockX() != blockLoc.getBlockX()
                    || genLoc.getBlockY() != blockLoc.getBlockY()
                    || genLoc.getBlockZ() != blockLoc.getBlockZ()) continue;

            // The item is built before the definition is removed.
            ItemStack genItem = plugin.getGeneratorManager().createGeneratorItem(def.getId());
            plugin.getGeneratorManager().removeGenerator(def.getId());
            // Vanilla drops are turned off so only the generator item drops, while the block
            // itself still breaks.
            event.setDropItems(false);
            // add shifts blockLoc itself to the block centre. The break that follows ends the
            // loop, so no later comparison sees the shifted location.
            blockLoc.getWorld().dropItemNaturally(blockLoc.add(0.5, 0.5, 0.5), genItem);

            Player player = event.getPlayer();
            plugin.getMessageManager().sendWithPrefix(player, "generator.removed", Map.of("id", def.getId()));
            break;
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockExplode(BlockExplodeEvent event) {
        handleExplode(event.blockList());
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onEntityExplode(EntityExplodeEvent event) {
        handleExplode(event.blockList());
    }

    /**
     * Explosions drop generator items in the same way for each affected block, but they send no
     * message and leave the explosion's block list and its other drops as they are.
     */
    private void handleExplode(List<Block> blocks) {
        if (blocks == null || blocks.isEmpty()) return;

        for (Block block : blocks) {
            Location blockLoc = block.getLocation();

            // A new copy is taken for each block, because earlier blocks in the list may already
            // have removed generators.
            for (GeneratorDefinition def : new ArrayList<>(plugin.getGeneratorManager().getAll().values())) {
                Location genLoc = def.getLocation();
                if (genLoc == null || genLoc.getWorld() == null) continue;
                if (!genLoc.getWorld().equals(blockLoc.getWorld())) continue;
                if (genLoc.getBlockX() != blockLoc.getBlockX()
                        || genLoc.getBlockY() != blockLoc.getBlockY()
                        || genLoc.getBlockZ() != blockLoc.getBlockZ()) continue;

                ItemStack genItem = plugin.getGeneratorManager().createGeneratorItem(def.getId());
                plugin.getGeneratorManager().removeGenerator(def.getId());
                // add changes only this block's location object, and the break moves straight on
                // to the next exploded block.
                blockLoc.getWorld().dropItemNaturally(blockLoc.add(0.5, 0.5, 0.5), genItem);
                break;
            }
        }
    }
}
