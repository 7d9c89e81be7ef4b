/*
 * Edits one mob's drop table through a 54-slot chest menu that works on a draft list of entries
 * copied from the mob definition. `open` asks the menu manager to claim the mob id, and it reuses
 * an editor the same player already holds. The `click` and `drag` handlers change the draft and
 * redraw it. Actions that reopen the inventory or start chat input are queued on the player's
 * entity task, and they run only if this same inventory is still on top. `save` writes the draft
 * through the mob registry together with the table last loaded or saved. A close that cannot save
 * writes a recovery YAML file instead.
 */
package org.bralevan.menu.editor;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bralevan.AxoMobs;
import org.bralevan.drop.DropEntry;
import org.bralevan.drop.DropTable;
import org.bralevan.menu.MenuManager;
import org.bralevan.mob.MobDefinition;
import org.bralevan.platform.Platform;
import org.bralevan.util.TaskUtil;
import org.bralevan.util.TextUtil;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** Scheduler-safe drop table editor. */
public final class DropsEditorMenu implements InventoryHolder {

    /**
     * Drop slots per page: the top five rows (slots 0 to 44). The bottom row, slots 45 to 53,
     * holds the controls.
     */
    public static final int PAGE_SIZE = 45;

    private final AxoMobs plugin;
    private final UUID owner;
    private final MobDefinition definition;
    /**
     * Table the draft was loaded from or last saved as. It is passed to `saveDrops` next to the
     * replacement, and after each successful save it becomes that replacement.
     */
    private DropTable expected;
    /**
     * Sparse draft: position `page * PAGE_SIZE + slot` maps to a grid slot, and null means an
     * empty slot. Nulls are filtered out whenever a `DropTable` is built.
     */
    private final List<DropEntry> entries;
    private Inventory inventory;
    private int page;
    /**
     * Entry picked by left click for a later move or swap; -1 means nothing is selected.
     */
    private int selected = -1;
    /**
     * Entry whose settings view is shown; -1 shows the paged grid instead.
     */
    private int settingsIndex = -1;
    private double chanceStep = 1.0D;
    /**
     * True only while `show` opens a new inventory, so `close` ignores the close event for the
     * inventory being replaced.
     */
    private boolean navigating;
    /**
     * Set by every `set` call. It is cleared by a successful save or by discarding, and it lets
     * `save` skip the write when nothing changed.
     */
    private boolean dirty;
    /**
     * Set by `release`. After that, `authorized` refuses every entry point.
     */
    private boolean retired;

    private DropsEditorMenu(AxoMobs plugin, Player owner, MobDefinition definition) {
        this.plugin = plugin;
        this.owner = owner.getUniqueId();
        this.definition = definition;
        expected = definition.getDropTable();
        // Copying the list keeps edits off the definition's table until a save; a null table
        // starts an empty draft.
        entries = new ArrayList<DropEntry>(expected == null ? List.of() : expected.getEntries());
    }

    /**
     * Checks permission and that the mob exists, then saves and closes any drops editor already on
     * top for this player. If the manager reports an editor owned by another player, the request
     * is refused. If the player already owns the editor, that one is shown again, so its unsaved
     * draft survives.
     */
    public static void open(AxoMobs plugin, Player player, String mobId) {
        if (!player.hasPermission("axomobs.admin")) {
            return;
        }
        MobDefinition definition = plugin.getMobRegistry().getAny(mobId);
        if (definition == null) {
            return;
        }
        InventoryHolder current = player.getOpenInventory().getTopInventory().getHolder();
        if (current instanceof DropsEditorMenu old) {
            // If the current editor cannot save, opening stops here, so closing does not drop that
            // draft.
            if (!old.save(player)) {
                return;
            }
            player.closeInventory();
        }
        DropsEditorMenu draft = new DropsEditorMenu(plugin, player, definition);
        DropsEditorMenu existing = plugin.getMenuManager().claimDropEditor(mobId, draft);
        if (existing != null) {
            if (!existing.owner.equals(player.getUniqueId())) {
                Platform.get().send(player, TextUtil.parse("<red>Otro administrador está editando los drops de este mob."));
                return;
            }
            draft = existing;
        }
        draft.show(player);
    }

    public String getMobId() {
        return definition.getId();
    }

    public UUID getOwner() {
        return owner;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    /**
     * Checked at every public entry point, so permission loss or release takes effect on the next
     * click.
     */
    private boolean authorized(Player player) {
        return !retired && owner.equals(player.getUniqueId()) && player.hasPermission("axomobs.admin");
    }

    /**
     * Builds a new inventory on every call (page change, entering or leaving settings). Tasks
     * queued by `defer` for the previous inventory then fail its identity check.
     */
    private synchronized void show(Player player) {
        if (!authorized(player)) {
            return;
        }
        Inventory next = Platform.get().inventory(this, 54,
                TextUtil.parse("<dark_gray>AxoMobs - Drops: <gold>" + definition.getId()));
        inventory = next;
        render();
        // Opening a new inventory closes the old one, and this flag makes `close` skip saving and
        // releasing for that switch.
        navigating = true;
        try {
            player.openInventory(next);
        } finally {
            navigating = false;
        }
        // Registers this menu and the edited mob in the manager maps, keyed by the owner's UUID.
        plugin.getMenuManager().getOpenMenusMap().put(owner, "drops-editor");
        plugin.getMenuManager().getEditingMobMap().put(owner, definition.getId());
    }

    private DropEntry at(int index) {
        return index < 0 || index >= entries.size() ? null : entries.get(index);
    }

    /**
     * Pads with nulls so any index can be written. For example, writing index 50 into 3 entries
     * appends 48 nulls (size 51) and then replaces the last one.
     */
    private void set(int index, DropEntry entry) {
        while (entries.size() <= index) {
            entries.add(null);
        }
        entries.set(index, entry);
        dirty = true;
    }

    /**
     * Shows the item the drop processor resolves. If resolving throws, or yields null or air, it
     * shows a labelled placeholder instead: an XP bottle when the entry gives experience,
     * otherwise paper.
     */
    private ItemStack preview(DropEntry entry) {
        ItemStack item = null;
        try {
            item = plugin.getDropProcessor().resolveItem(entry);
        } catch (RuntimeException exception) {
            plugin.getLogger().warning("Cannot preview drop for " + definition.getId()
                    + ": " + exception.getMessage());
        }
        if (item == null || item.getType() == Material.AIR) {
            return button(entry.getExperience() > 0 ? Material.EXPERIENCE_BOTTLE : Material.PAPER,
                    "<yellow>Recompensa", "<gray>Proveedor: " + entry.getItemSource() + " / " + entry.getItemId(),
                    "<gray>XP: " + entry.getExperience(), "<gray>Comando: " + entry.getCommand());
        }
        // The clone keeps the displayed stack separate from the resolved one.
        return item.clone();
    }

    private synchronized void render() {
        // Drops back to the grid view when the edited entry has been deleted meanwhile.
        if (settingsIndex >= 0 && at(settingsIndex) == null) {
            settingsIndex = -1;
        }
        inventory.clear();
        if (settingsIndex >= 0 && at(settingsIndex) != null) {
            DropEntry entry = at(settingsIndex);
            inventory.setItem(4, preview(entry));
            inventory.setItem(10, button(Material.RED_DYE, "<red>Probabilidad -" + chanceStep + "%", "<gray>Shift: diez pasos"));
            inventory.setItem(13, button(Material.PAPER, "<gold>Probabilidad: " + entry.getChance() + "%", "<yellow>Clic: escribir valor exacto en chat"));
            inventory.setItem(16, button(Material.LIME_DYE, "<green>Probabilidad +" + chanceStep + "%", "<gray>Shift: diez pasos"));
            inventory.setItem(19, button(Material.RED_DYE, "<red>Mínimo -1", "<gray>Shift: -10"));
            inventory.setItem(22, button(Material.CHEST, "<yellow>Mínimo: " + entry.getMinAmount(), "<yellow>Clic: escribir rango exacto en chat"));
            inventory.setItem(25, button(Material.LIME_DYE, "<green>Mínimo +1", "<gray>Shift: +10"));
            inventory.setItem(28, button(Material.RED_DYE, "<red>Máximo -1", "<gray>Shift: -10"));
            inventory.setItem(31, button(Material.CHEST, "<yellow>Máximo: " + entry.getMaxAmount(),
                    "<gray>Límite: 4096"));
            inventory.setItem(34, button(Material.LIME_DYE, "<green>Máximo +1", "<gray>Shift: +10"));
            inventory.setItem(40, button(Material.REPEATER, "<gold>Paso de probabilidad: " + chanceStep + "%",
                    "<yellow>Clic: 0.1 / 1 / 5 / 10%"));
            inventory.setItem(48, button(Material.BARRIER, "<red>Eliminar recompensa"));
            inventory.setItem(49, button(Material.ARROW, "<yellow>Volver a los drops"));
            inventory.setItem(50, button(Material.LIME_DYE, "<green>Guardar"));
            return;
        }
        // The entry index is the page offset plus the slot: page 1, slot 3 maps to index 48.
        for (int slot = 0; slot < PAGE_SIZE; slot++) {
            DropEntry entry = at(page * PAGE_SIZE + slot);
            if (entry != null) {
                inventory.setItem(slot, preview(entry));
            }
        }
        inventory.setItem(45, button(Material.ARROW, "<yellow>Página anterior"));
        inventory.setItem(46, button(Material.WRITABLE_BOOK, "<yellow>Añadir por chat"));
        inventory.setItem(47, button(Material.EXPERIENCE_BOTTLE, "<aqua>Añadir XP"));
        inventory.setItem(48, button(Material.BARRIER, "<red>Descartar borrador y volver"));
        inventory.setItem(49, button(Material.LIME_DYE, "<green>Guardar",
                "<gray>También se guarda al cerrar", "<gray>Página " + (page + 1)));
        inventory.setItem(50, button(Material.HOPPER, "<green>Copiar ítem de la mano"));
        inventory.setItem(51, button(Material.ARROW, "<yellow>Guardar y volver al mob"));
        // The help book summarises the current selection, numbered from 1 for display.
        DropEntry picked = at(selected);
        inventory.setItem(52, button(Material.BOOK, "<gold>Cómo editar",
                "<gray>Coloca o arrastra ítems: copia sin consumir",
                "<gray>Shift desde tu inventario: añadir copia",
                "<gray>Izquierdo: seleccionar; otro slot: mover/intercambiar",
                "<gray>Derecho vacío: probabilidad y cantidad",
                "<gray>Shift o Q en drop: eliminar copia",
                "<gray>Tecla numérica: copiar desde barra rápida",
                "<gray>Los ítems de este menú no se pueden extraer",
                picked == null ? "<gray>Sin selección"
                        : "<yellow>Seleccionado: " + (selected + 1) + " | "
                        + picked.getChance() + "% | " + picked.getMinAmount() + "-" + picked.getMaxAmount()));
        inventory.setItem(53, button(Material.ARROW, "<yellow>Página siguiente / nueva"));
    }

    private static ItemStack button(Material material, String name, String... lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        Platform.get().displayName(meta, TextUtil.parse(name));
        Platform.get().lore(meta, Arrays.stream(lore).map(TextUtil::parse).toList());
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Stores the whole stack as the entry's item. It keeps min, max, chance, command and XP from
     * any entry it replaces. A new entry gets the stack amount, clamped to 1 through `MAX_AMOUNT`,
     * as both min and max, at 100% chance: 16 diamonds into an empty slot gives 16-16 at 100%.
     */
    private void copy(int index, ItemStack item) {
        if (item == null || item.getType() == Material.AIR) {
            return;
        }
        DropEntry old = at(index);
        // Clamps the stack amount to 1 through `DropEntry.MAX_AMOUNT`.
        int amount = Math.max(1, Math.min(DropEntry.MAX_AMOUNT, item.getAmount()));
        set(index, new DropEntry(item, null, null, old == null ? amount : old.getMinAmount(),
                old == null ? amount : old.getMaxAmount(), old == null ? 100.0D : old.getChance(),
                old == null ? null : old.getCommand(), old == null ? 0 : old.getExperience()));
        // Clears any selection, since a move could otherwise target the slot that just changed.
        selected = -1;
        render();
    }

    /**
     * Fills the first gap, or the end of the list, and jumps to that page. With entries at 0, 1
     * and 3, the item lands at index 2 on page 0.
     */
    private void append(ItemStack item) {
        int index = 0;
        while (at(index) != null) {
            index++;
        }
        copy(index, item);
        page = index / PAGE_SIZE;
        render();
    }

    /**
     * Captures the inventory shown now, so the queued action is skipped if the player closed or
     * changed menus before the task runs. This also keeps inventory opening out of the click event
     * itself.
     */
    private void defer(Player player, Runnable action) {
        Inventory current = inventory;
        TaskUtil.runEntityTask(plugin, player, () -> {
            if (authorized(player) && player.getOpenInventory().getTopInventory() == current) {
                action.run();
            }
        });
    }

    /**
     * Raw slots at or beyond the top size belong to the player's own inventory. There, only
     * shift-clicks are intercepted, and they add a copy while in the grid view; other clicks pass
     * through normally.
     */
    public synchronized void click(Player player, InventoryClickEvent event) {
        if (!authorized(player)) {
            event.setCancelled(true);
            return;
        }
        ClickType click = event.getClick();
        if (click == ClickType.DOUBLE_CLICK || click == ClickType.MIDDLE
                || click == ClickType.UNKNOWN) {
            event.setCancelled(true);
            return;
        }
        int slot = event.getRawSlot();
        if (slot >= inventory.getSize()) {
            if (event.isShiftClick()) {
                event.setCancelled(true);
                if (settingsIndex < 0) {
                    append(event.getCurrentItem());
                }
            }
            return;
        }
        // A negative raw slot lies outside the window, and the event is left untouched.
        if (slot < 0) {
            return;
        }
        event.setCancelled(true);
        if (settingsIndex >= 0) {
            settingsClick(player, slot, event);
            return;
        }
        // The source item is the hotbar slot for number keys, the offhand for swap-offhand, and
        // otherwise the cursor. A source item is copied only on plain left, right, number-key or
        // swap clicks, and other clicks holding an item do nothing.
        if (slot < PAGE_SIZE) {
            int index = page * PAGE_SIZE + slot;
            ItemStack source = click == ClickType.NUMBER_KEY ? player.getInventory().getItem(event.getHotbarButton())
                    : click == ClickType.SWAP_OFFHAND ? player.getInventory().getItemInOffHand() : event.getCursor();
            if (source != null && source.getType() != Material.AIR) {
                if (click == ClickType.LEFT || click == ClickType.RIGHT
                        || click == ClickType.NUMBER_KEY || click == ClickType.SWAP_OFFHAND) {
                    copy(index, source);
                }
                return;
            }
            // With no source item, a shift-click or drop key deletes the entry and clears the
            // selection if it pointed there.
            if (event.isShiftClick() || click == ClickType.DROP || click == ClickType.CONTROL_DROP) {
                set(index, null);
                if (selected == index) {
                    selected = -1;
                }
            } else if (click == ClickType.RIGHT && at(index) != null) {
                // Entering settings is deferred. The entry is checked again inside the task
                // because it may have been deleted meanwhile.
                defer(player, () -> {
                    synchronized (this) {
                        if (at(index) != null) {
                            settingsIndex = index;
                        }
                        show(player);
                    }
                });
                return;
            } else if (click == ClickType.LEFT) {
                // Swaps the selected entry with the clicked one: selecting 2 and clicking 7 puts
                // entry 2 at 7 and the former 7 at 2. When 7 was empty, this amounts to a move.
                if (selected >= 0 && selected != index) {
                    DropEntry old = at(index);
                    set(index, at(selected));
                    set(selected, old);
                    selected = -1;
                } else {
                    // Clicking the selected slot again deselects it, and an empty slot is never
                    // selected.
                    selected = selected == index ? -1 : (at(index) == null ? -1 : index);
                }
            }
            render();
            return;
        }
        // Control buttons react only to plain left or right clicks.
        if (click != ClickType.LEFT && click != ClickType.RIGHT) {
            return;
        }
        switch (slot) {
            case 45 -> defer(player, () -> {
                synchronized (this) {
                    page = Math.max(0, page - 1);
                    show(player);
                }
            });
            case 46 -> beginChat(player, MenuManager.ChatEditType.DROPS, -1,
                    "<yellow>Escribe MATERIAL MIN MAX PROBABILIDAD (ej: DIAMOND 1 3 50), o cancelar:");
            case 47 -> beginChat(player, MenuManager.ChatEditType.EXP_DROP, -1,
                    "<yellow>Escribe la cantidad de XP, o cancelar:");
            // Discarding clears `dirty` and releases the claim without writing. The registry keeps
            // its last saved table, and the later close is ignored because the editor is retired.
            case 48 -> defer(player, () -> {
                synchronized (this) {
                    dirty = false;
                    release();
                }
                returnToMob(player);
            });
            case 49 -> save(player);
            case 50 -> append(player.getInventory().getItemInMainHand());
            // Returns to the mob editor only after a successful save, so a failed save leaves the
            // player in the draft.
            case 51 -> defer(player, () -> {
                if (save(player)) {
                    returnToMob(player);
                }
            });
            // The page has no upper bound, so an empty page can be opened to add entries.
            case 53 -> defer(player, () -> {
                synchronized (this) {
                    page++;
                    show(player);
                }
            });
            default -> {
            }
        }
    }

    /**
     * Runs under `click`'s lock. It reads min, max and chance from the entry, adjusts one of them,
     * and writes the result back through `withSettings`. Chance arithmetic goes through
     * `BigDecimal`, so 0.3 minus a 0.1 step gives 0.2, not 0.19999999999999998, and the result is
     * clamped to 0 through 100.
     */
    private void settingsClick(Player player, int slot, InventoryClickEvent event) {
        if (!event.getClick().isLeftClick() && !event.getClick().isRightClick()) {
            return;
        }
        DropEntry entry = at(settingsIndex);
        if (entry == null) {
            synchronized (this) {
                settingsIndex = -1;
            }
            render();
            return;
        }
        // Shift multiplies each step by ten: amounts move by 10, and chance moves by ten chance
        // steps.
        int step = event.isShiftClick() ? 10 : 1;
        int min = entry.getMinAmount();
        int max = entry.getMaxAmount();
        double chance = entry.getChance();
        switch (slot) {
            case 10 -> chance = Math.max(0.0D,
                    BigDecimal.valueOf(chance).subtract(BigDecimal.valueOf(chanceStep * step)).doubleValue());
            case 13 -> {
                beginChat(player, MenuManager.ChatEditType.EDIT_DROP_CHANCE, settingsIndex,
                        "<yellow>Probabilidad de 0 a 100, o cancelar:");
                return;
            }
            case 16 -> chance = Math.min(100.0D,
                    BigDecimal.valueOf(chance).add(BigDecimal.valueOf(chanceStep * step)).doubleValue());
            case 19 -> min = Math.max(0, min - step);
            case 22 -> {
                beginChat(player, MenuManager.ChatEditType.EDIT_DROP_AMOUNT, settingsIndex,
                        "<yellow>Cantidad o MIN MAX (0 a 4096), o cancelar:");
                return;
            }
            case 25 -> {
                min = Math.min(DropEntry.MAX_AMOUNT, min + step);
                // Raising min also raises max, which keeps min at most max.
                max = Math.max(max, min);
            }
            case 28 -> {
                max = Math.max(0, max - step);
                // Lowering max also lowers min, for the same invariant.
                min = Math.min(min, max);
            }
            case 34 -> max = Math.min(DropEntry.MAX_AMOUNT, max + step);
            case 40 -> {
                // Cycles 0.1, 1, 5, 10 and back to 0.1. Exact double comparison holds because only
                // these literals are ever assigned.
                chanceStep = chanceStep == 0.1D ? 1D : chanceStep == 1D ? 5D : chanceStep == 5D ? 10D : 0.1D;
                render();
                return;
            }
            // Deletes the entry, then returns to the grid in a deferred task.
            case 48 -> {
                set(settingsIndex, null);
                if (selected == settingsIndex) {
                    selected = -1;
                }
                defer(player, () -> {
                    synchronized (this) {
                        settingsIndex = -1;
                        show(player);
                    }
                });
                return;
            }
            case 49 -> {
                defer(player, () -> {
                    synchronized (this) {
                        settingsIndex = -1;
                        show(player);
                    }
                });
                return;
            }
            case 50 -> {
                save(player);
                return;
            }
            default -> {
                return;
            }
        }
        set(settingsIndex, entry.withSettings(min, max, chance));
        render();
    }

    /**
     * Deferred. The sparse index becomes the entry's position among non-null entries, because the
     * saved table drops nulls: in [A, null, B], index 2 becomes 1. The chat edit starts only after
     * a successful save, with `expected` then matching the table just written.
     */
    private void beginChat(Player player, MenuManager.ChatEditType type, int index, String prompt) {
        defer(player, () -> {
            int compactIndex = index < 0 ? -1
                    : (int) entries.subList(0, index).stream().filter(Objects::nonNull).count();
            if (save(player)) {
                plugin.getMenuManager().startDropChatEdit(player, definition, expected,
                        type, compactIndex, prompt);
            }
        });
    }

    /**
     * `touchesTop` is computed before the authorization check. Drags that stay in the player's
     * inventory pass through. Any drag touching the top is cancelled, and it is applied only in
     * the grid view when every slot is a drop slot. Each placement then becomes its own entry with
     * the per-slot amount.
     */
    public synchronized void drag(Player player, InventoryDragEvent event) {
        boolean touchesTop = event.getRawSlots().stream().anyMatch(slot -> slot < inventory.getSize());
        if (!authorized(player)) {
            event.setCancelled(true);
            return;
        }
        if (!touchesTop) {
            return;
        }
        event.setCancelled(true);
        if (settingsIndex >= 0 || event.getRawSlots().stream().anyMatch(slot -> slot < 0 || slot >= PAGE_SIZE)) {
            return;
        }
        for (Map.Entry<Integer, ItemStack> placement : event.getNewItems().entrySet()) {
            copy(page * PAGE_SIZE + placement.getKey(), placement.getValue());
        }
    }

    /**
     * Returns true without writing when nothing changed. Otherwise it builds the table from the
     * non-null entries in order. On failure, `expected` and the draft stay as they were, so a
     * retry compares against the same table.
     */
    public synchronized boolean save(Player player) {
        if (!authorized(player)) {
            return false;
        }
        if (!dirty) {
            return true;
        }
        DropTable replacement = new DropTable(entries.stream().filter(Objects::nonNull).toList());
        if (!plugin.getMobRegistry().saveDrops(definition, expected, replacement)) {
            Platform.get().send(player, TextUtil.parse("<red>No se pudo guardar: cambió la configuración o "
                    + "falló el archivo. El borrador se conserva; reabre para reintentar o descartarlo."));
            return false;
        }
        expected = replacement;
        dirty = false;
        Platform.get().send(player, TextUtil.parse("<green>Drops guardados con todos los datos de los ítems."));
        return true;
    }

    /**
     * Ignored during navigation or once released. An unauthorized closer discards the draft. When
     * saving fails, the recovery file is written and the claim is kept, so `open` returns this
     * same editor with its draft.
     */
    public synchronized void close(Player player) {
        if (navigating || retired) {
            return;
        }
        if (!authorized(player)) {
            dirty = false;
            release();
            return;
        }
        if (save(player)) {
            release();
        } else {
            saveRecovery();
        }
    }

    /**
     * Runs without a player, so it writes directly without the authorization check or messages.
     * The claim is released whether or not the write succeeded.
     */
    public synchronized void shutdown() {
        if (dirty) {
            DropTable replacement = new DropTable(entries.stream().filter(Objects::nonNull).toList());
            if (!plugin.getMobRegistry().saveDrops(definition, expected, replacement)) {
                saveRecovery();
            }
        }
        release();
    }

    /**
     * Writes drops-drafts/<mob id>-<owner UUID>.yml with the mob id, owner and non-null entries; a
     * later failure for the same pair overwrites it. Errors are logged rather than thrown.
     */
    private void saveRecovery() {
        try {
            File directory = new File(plugin.getDataFolder(), "drops-drafts");
            if (!directory.exists() && !directory.mkdirs()) {
                throw new IOException("Cannot create draft directory");
            }
            YamlConfiguration yaml = new YamlConfiguration();
            yaml.set("mob-id", definition.getId());
            yaml.set("owner", owner.toString());
            yaml.set("drops", new DropTable(entries.stream().filter(Objects::nonNull)
                    .toList()).toList());
            File target = new File(directory, definition.getId() + "-" + owner + ".yml");
            yaml.save(target);
            plugin.getLogger().warning("Uncommitted drop draft saved for recovery: " + target);
        } catch (Exception exception) {
            plugin.getLogger().severe("Cannot preserve drop draft for " + definition.getId()
                    + ": " + exception.getMessage());
        }
    }

    private void release() {
        // Retiring first means any task still queued fails `authorized` before the claim is freed.
        retired = true;
        plugin.getMenuManager().releaseDropEditor(definition.getId(), this);
    }

    /**
     * Bosses and ordinary mobs each go back to their own editor menu.
     */
    private void returnToMob(Player player) {
        if (definition.isBoss()) {
            plugin.getMenuManager().openBossEditor(player, definition.getId());
        } else {
            plugin.getMenuManager().openMobEditor(player, definition.getId());
        }
    }
}
