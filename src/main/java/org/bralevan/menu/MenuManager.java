/*
 * Runs the plugin's admin GUI. It loads menu layouts from the YAML files in the data folder's
 * menus directory, opens them for players holding axomobs.admin, and routes inventory clicks to
 * actions on mob, boss and generator definitions. Per-player state is kept in concurrent maps
 * keyed by UUID: the open menu id and the exact inventory behind it, the mob being edited, and any
 * pending chat edit. A click either opens another view or calls startChatEdit, which closes the
 * inventory and records a session. The player's next chat line reaches handleChatInput, which
 * applies the value, saves it through the mob registry or generator manager, and reopens the
 * matching editor. handleClose, handleQuit and shutdown clear this state.
 */
package org.bralevan.menu;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;

import org.bralevan.AxoMobs;
import org.bralevan.boss.BossBarConfig;
import org.bralevan.config.MenuConfig;
import org.bralevan.display.DisplayConfig;
import org.bralevan.drop.DropEntry;
import org.bralevan.drop.DropTable;
import org.bralevan.equipment.EquipmentApplier;
import org.bralevan.equipment.EquipmentConfig;
import org.bralevan.generator.GeneratorDefinition;
import org.bralevan.level.LevelConfig;
import org.bralevan.menu.editor.BossEditorMenu;
import org.bralevan.menu.editor.DropsEditorMenu;
import org.bralevan.menu.editor.EquipmentEditorMenu;
import org.bralevan.menu.editor.MobEditorMenu;
import org.bralevan.mob.MobDefinition;
import org.bralevan.mob.MobInstance;
import org.bralevan.mob.MobRegistry;
import org.bralevan.platform.Platform;
import org.bralevan.util.Keys;
import org.bralevan.util.TaskUtil;
import org.bralevan.util.TextUtil;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Manager de todos los menús GUI y sus estados.
 */
public class MenuManager {

    /**
     * Owning plugin. It supplies the mob registry, tracker, generator manager, boss bar manager
     * and message manager that the actions use.
     */
    private final AxoMobs plugin;
    /**
     * Menus keyed by file name without ".yml". loadAll replaces the contents, so ids whose file
     * has disappeared are dropped on reload.
     */
    private final Map<String, Menu> menus = new ConcurrentHashMap<>();
    /**
     * Holds only menus whose config declares pagination. The list views look up "mobs", "bosses"
     * and "generators" here.
     */
    private final Map<String, PaginatedMenu> paginatedMenus = new ConcurrentHashMap<>();
    /**
     * Menu id recorded by trackMenu. The list views use the ids "mobs-list", "bosses-list" and
     * "generators-list", which handleClick routes to its own list handling instead of
     * handleConfiguredClick.
     */
    private final Map<UUID, String> openMenus = new ConcurrentHashMap<>(); // Player -> MenuId
    /**
     * Mob id that editor actions apply to. The open*Editor methods set it, and it survives menu
     * changes and inventory closes. Only handleCancel, handleQuit and shutdown remove it.
     */
    private final Map<UUID, String> editingMob = new ConcurrentHashMap<>(); // Player -> MobId being edited

    /**
     * Holds at most one pending chat edit per player. A later startChatEdit overwrites it, and
     * handleChatInput removes it before acting.
     */
    private final Map<UUID, ChatEditSession> chatSessions = new ConcurrentHashMap<>(); // Map to keep track of players editing in chat
    /**
     * The exact Inventory instance opened for the player. hasOpenMenu and handleClose compare it
     * by identity, so closing some other inventory does not clear the tracking.
     */
    private final Map<UUID, Inventory> menuInventories = new ConcurrentHashMap<>();
    /**
     * Allows one DropsEditorMenu per mob id at a time. While an entry exists, chat drop commits
     * for that mob are refused.
     */
    private final Map<String, DropsEditorMenu> dropEditors = new ConcurrentHashMap<>();
    /**
     * Definition object captured when a drop chat edit started. handleChatInput compares it by
     * identity with the registry's current one.
     */
    private final Map<UUID, MobDefinition> dropChatDefinitions = new ConcurrentHashMap<>();
    /**
     * Drop table captured at the same moment. It is the expected value passed to saveDrops, so a
     * table replaced in between makes the commit fail.
     */
    private final Map<UUID, DropTable> dropChatTables = new ConcurrentHashMap<>();
    /**
     * Definition captured when the equipment editor opened. SAVE_EQUIPMENT refuses to save if the
     * registry now returns a different object.
     */
    private final Map<UUID, MobDefinition> equipmentDefinitions = new ConcurrentHashMap<>();
    /**
     * Equipment config captured on open and passed to saveEquipment as the expected old value.
     * There is no entry when the mob had no equipment config.
     */
    private final Map<UUID, EquipmentConfig> equipmentConfigs = new ConcurrentHashMap<>();

    /**
     * Returns null when this editor was registered. Otherwise it returns the editor already
     * holding the mob id, and the caller must treat that as busy.
     */
    public DropsEditorMenu claimDropEditor(String mobId, DropsEditorMenu editor) {
        return dropEditors.putIfAbsent(mobId, editor);
    }

    /**
     * Removes the entry only if it still maps to this editor. A late release from an older editor
     * therefore cannot drop a newer claim.
     */
    public void releaseDropEditor(String mobId, DropsEditorMenu editor) {
        dropEditors.remove(mobId, editor);
    }

    /**
     * Closes tracked menus and drop editors for online players, except when TaskUtil reports
     * Folia. It then shuts down every drop editor and empties all per-player maps.
     */
    public void shutdown() {
        if (!TaskUtil.isFolia()) {
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (hasOpenMenu(player) || player.getOpenInventory().getTopInventory().getHolder() instanceof DropsEditorMenu) {
                    player.closeInventory();
                }
            }
        }
        // Iterates over a copy so the map can change while editors shut down.
        for (DropsEditorMenu editor : List.copyOf(dropEditors.values())) editor.shutdown();
        dropEditors.clear(); chatSessions.clear(); dropChatDefinitions.clear(); dropChatTables.clear(); menuInventories.clear();
        equipmentDefinitions.clear(); equipmentConfigs.clear(); openMenus.clear(); editingMob.clear();
    }

    /**
     * Callers invoke this after player.openInventory. Bukkit closes the previous inventory when a
     * new one opens, so handleClose processes that close before the new id and inventory are
     * stored.
     */
    private void trackMenu(Player player, Inventory inventory, String id) { menuInventories.put(player.getUniqueId(), inventory); openMenus.put(player.getUniqueId(), id); }

    /**
     * The kind of value a chat session expects; it selects the branch in handleChatInput. For the
     * three generator types, the session's mobId field carries a generator id.
     */
    public enum ChatEditType {
        NAME, HEALTH, DAMAGE, SPEED, ARMOR, LEVEL_RANGE, NEW_MOB_ID, NEW_BOSS_ID, 
        DROPS, NEW_GENERATOR_ID, NEW_GENERATOR_MOB, EDIT_GEN_LEVEL,
        EXP_DROP, EDIT_DROP_AMOUNT, EDIT_DROP_CHANCE, SPAWN_CHANCE
    }

    /**
     * For generator edit types, mobId holds the generator id instead. dropIndex is the drop entry
     * index used by EDIT_DROP_AMOUNT and EDIT_DROP_CHANCE and is 0 otherwise.
     */
    public record ChatEditSession(String mobId, ChatEditType type, int dropIndex) {
        /**
         * Shorter form for edits that do not target a drop entry; dropIndex is set to 0.
         */
        public ChatEditSession(String mobId, ChatEditType type) { this(mobId, type, 0); }
    }

    /**
     * Returns the live map, not a copy, so callers' changes alter this manager's tracking
     * directly.
     */
    public Map<UUID, String> getOpenMenusMap() {
        return openMenus;
    }

    /**
     * Also returns the live map; removing an entry deselects the mob that editor actions apply to.
     */
    public Map<UUID, String> getEditingMobMap() {
        return editingMob;
    }

    /**
     * Menus stay empty until loadAll or reload runs.
     */
    public MenuManager(AxoMobs plugin) {
        this.plugin = plugin;
    }

    /**
     * Carga todos los menús desde la carpeta menus del plugin.
     */
    public void loadAll() {
        // New maps are filled first and merged into the live maps at the end. Readers never see
        // the live maps emptied partway through loading.
        Map<String, Menu> loadedMenus = new HashMap<>();
        Map<String, PaginatedMenu> loadedPaginated = new HashMap<>();
        File dir = new File(plugin.getDataFolder(), "menus");
        // On first run the folder is only created. The method returns before the merge, so already
        // loaded menus are left unchanged.
        if (!dir.exists()) {
            dir.mkdirs();
            return;
        }

        // Only names ending in ".yml" are read. listFiles returns null on an I/O error or when the
        // path is not a directory, and then nothing changes.
        File[] files = dir.listFiles((d, name) -> name.endsWith(".yml"));
        if (files == null) return;

        for (File file : files) {
            // replace strips every ".yml" occurrence, not only the suffix; for example "a.yml.yml"
            // becomes the id "a".
            String id = file.getName().replace(".yml", "");
            MenuConfig config = MenuConfig.load(file);
            // Puts a NETHER_STAR item with the CREATE_GENERATOR action into slot 49 of the
            // generators menu, unless the file already defines that slot.
            if ("generators".equals(id)) {
                config.getItems().putIfAbsent(49, new MenuConfig.MenuItemConfig("NETHER_STAR", "<green>+ Crear Nuevo Generador", List.of(), "CREATE_GENERATOR", "", "axomobs.admin"));
            }
            Menu menu = new Menu(id, config);
            loadedMenus.put(id, menu);
            // The paginated wrapper shares the same Menu instance, so its configured items stay
            // reachable through menus.
            if (config.getPagination() != null) loadedPaginated.put(id, new PaginatedMenu(menu, config.getPagination()));
        }
        
        plugin.getLogger().info("Loaded " + loadedMenus.size() + " menus.");
        // putAll overwrites ids that were loaded again, and retainAll then removes ids with no
        // file left. The map object itself is kept.
        menus.putAll(loadedMenus); menus.keySet().retainAll(loadedMenus.keySet());
        // Same in-place replacement for the paginated menus.
        paginatedMenus.putAll(loadedPaginated); paginatedMenus.keySet().retainAll(loadedPaginated.keySet());
    }

    /**
     * Abre un menú por ID para un jugador.
     */
    public void openMenu(Player player, String menuId) {
        // Opens with no placeholder values.
        openMenu(player, menuId, Map.of());
    }

    /**
     * Abre un menú por ID para un jugador, pasándole placeholders.
     */
    public void openMenu(Player player, String menuId, Map<String, String> placeholders) {
        // Players without axomobs.admin get nothing, not even a message.
        if (!player.hasPermission("axomobs.admin")) return;

        // Unknown ids produce a chat error and leave the current tracking untouched.
        Menu menu = menus.get(menuId);
        if (menu == null) {
            Platform.get().send(player, TextUtil.parse("<red>Menú no encontrado: " + menuId));
            return;
        }

        // Placeholders are keyed by their literal token, for example "%name%" as used by
        // openEquipmentEditor.
        Inventory inv = menu.createInventory(player, placeholders);
        player.openInventory(inv);
        // Tracking is recorded only after the inventory is actually open; see trackMenu.
        trackMenu(player, inv, menuId);
    }

    /**
     * Abre una lista paginada de mobs/bosses.
     */
    public void openMobList(Player player, boolean bossesOnly) {
        // Every public open starts on page 1; later pages are reached through handleListControl.
        openMobList(player, bossesOnly, 1);
    }

    /**
     * Builds one item per definition on every call, sorted by id so page contents stay stable
     * between opens. Each item stores the mob id in its persistent data under Keys.menu();
     * handleClick reads it back to learn which mob was clicked.
     */
    private void openMobList(Player player, boolean bossesOnly, int page) {
        if (!player.hasPermission("axomobs.admin")) return;

        // The pagination layout comes from the menu loaded as "bosses" or "mobs".
        String id = bossesOnly ? "bosses" : "mobs";
        PaginatedMenu pager = paginatedMenus.get(id);
        if (pager == null) {
            Platform.get().send(player, TextUtil.parse("<red>Falta la configuración de paginación de " + id));
            return;
        }

        List<ItemStack> content = new ArrayList<>();
        // Chooses between the registry's boss and mob maps; only the chosen kind is listed.
        Map<String, MobDefinition> definitions = bossesOnly
                ? plugin.getMobRegistry().getBosses()
                : plugin.getMobRegistry().getMobs();
        for (MobDefinition def : definitions.values().stream()
                .sorted(Comparator.comparing(MobDefinition::getId)).toList()) {
            // The icon depends on which list is shown, not on the entity type of the definition.
            ItemStack item = new ItemStack(bossesOnly ? Material.WITHER_SKELETON_SKULL : Material.ZOMBIE_HEAD);
            ItemMeta meta = item.getItemMeta();
            // Items without meta are still added, but with no name, lore or id tag, so clicking
            // them does nothing.
            if (meta != null) {
                Platform.get().displayName(meta, TextUtil.parse(def.getName()));
                // Missing attributes display fallbacks: 20.0 for health and 2.0 for damage.
                Platform.get().lore(meta, List.of(
                        TextUtil.parse("<gray>ID: <white>" + def.getId()),
                        TextUtil.parse("<gray>Tipo: <white>" + def.getType().name()),
                        TextUtil.parse("<gray>Vida: <white>" + def.getBaseAttributes().getOrDefault(Attribute.MAX_HEALTH, 20.0)),
                        TextUtil.parse("<gray>Daño: <white>" + def.getBaseAttributes().getOrDefault(Attribute.ATTACK_DAMAGE, 2.0)),
                        Component.empty(),
                        TextUtil.parse("<yellow>¡Haz clic para editar!")));
                // This tag is the only link from a clicked item back to its definition.
                meta.getPersistentDataContainer().set(Keys.menu(), PersistentDataType.STRING, def.getId());
                item.setItemMeta(meta);
            }
            content.add(item);
        }

        // Pagination and the page number are left to PaginatedMenu, which also remembers the page
        // per player.
        Inventory inv = pager.createInventory(player, content, Map.of(), page);
        player.openInventory(inv);
        // Tracked under a list id that differs from the pager id, so handleClick can tell list
        // views from configured menus.
        trackMenu(player, inv, bossesOnly ? "bosses-list" : "mobs-list");
    }

    /**
     * Abre la paginación de lista de generadores de mobs.
     */
    public void openGeneratorList(Player player) {
        openGeneratorList(player, 1);
    }

    /**
     * Same pattern as openMobList, but for generators. The lore describes the left, right and
     * shift clicks that handleClick implements.
     */
    private void openGeneratorList(Player player, int page) {
        if (!player.hasPermission("axomobs.admin")) return;

        // Needs a menu file named generators with pagination; loadAll also adds a create button to
        // that menu.
        PaginatedMenu pager = paginatedMenus.get("generators");
        if (pager == null) {
            Platform.get().send(player, TextUtil.parse("<red>Falta la configuración de paginación de generadores."));
            return;
        }

        List<ItemStack> content = new ArrayList<>();
        for (GeneratorDefinition def : plugin.getGeneratorManager().getAll().values().stream()
                .sorted(Comparator.comparing(GeneratorDefinition::getId)).toList()) {
            // Starts from the real generator item, so the icon matches the item a left-click hands
            // out.
            ItemStack item = plugin.getGeneratorManager().createGeneratorItem(def.getId());
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                Platform.get().displayName(meta, TextUtil.parse("<gold><bold>Generador: <white>" + def.getId()));
                List<Component> lore = new ArrayList<>();
                lore.add(TextUtil.parse("<gray>Mob: <yellow>" + def.getMobId()));
                // Both levels above 0 show a range, for example 50 and 60 give "50 - 60". A
                // positive min alone shows just that number. Anything else, such as -1 set through
                // EDIT_GEN_LEVEL, shows the mob default text.
                String levels = (def.getMinLevel() > 0 && def.getMaxLevel() > 0)
                        ? def.getMinLevel() + " - " + def.getMaxLevel()
                        : (def.getMinLevel() > 0 ? String.valueOf(def.getMinLevel()) : "Por defecto (Mob)");
                lore.add(TextUtil.parse("<gray>Nivel: <gold>" + levels));
                lore.add(TextUtil.parse("<gray>Intervalo: <white>" + def.getIntervalSeconds() + "s"));
                Location location = def.getLocation();
                // A null location or world is reported as not placed.
                lore.add(TextUtil.parse(location != null && location.getWorld() != null
                        ? "<gray>Posición: <white>" + location.getWorld().getName() + " (" + location.getBlockX() + ", " + location.getBlockY() + ", " + location.getBlockZ() + ")"
                        : "<gray>Posición: <red>No colocado"));
                lore.add(Component.empty());
                lore.add(TextUtil.parse("<yellow>Izquierdo: obtener ítem | Derecho: editar nivel"));
                lore.add(TextUtil.parse("<red>Shift + Clic: eliminar generador"));
                Platform.get().lore(meta, lore);
                // The generator id goes under the same key the mob lists use; handleClick tells
                // them apart by the tracked menu id.
                meta.getPersistentDataContainer().set(Keys.menu(), PersistentDataType.STRING, def.getId());
                item.setItemMeta(meta);
            }
            content.add(item);
        }
        // Built the same way as the mob lists, at the requested page.
        Inventory inv = pager.createInventory(player, content, Map.of(), page);
        player.openInventory(inv);
        trackMenu(player, inv, "generators-list");
    }

    /**
     * Returns true when the click was consumed here and false when the caller should treat it as a
     * click on a list entry. Slots the base menu defines, other than next and prev, go to
     * handleConfiguredClick under the pager id; for example, a back button in mobs.yml runs its
     * configured action.
     */
    private boolean handleListControl(Player player, String id, int slot, InventoryClickEvent event) {
        PaginatedMenu pager = paginatedMenus.get(id);
        // With no pager config every click is consumed, so list entries cannot be opened.
        if (pager == null) return true;
        // The page is read before navigation so the target can be computed relative to it.
        int page = pager.getPage(player);
        if (slot != pager.getNextSlot() && slot != pager.getPrevSlot()) {
            Menu base = menus.get(id);
            if (base != null && base.getItems().containsKey(slot)) { handleConfiguredClick(player, id, slot, event); return true; }
            return false;
        }
        // Clicking an empty navigation slot does nothing.
        if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR) return true;
        // For example, on page 2 next opens page 3 and prev opens page 1.
        int targetPage = slot == pager.getNextSlot() ? page + 1 : page - 1;
        // The list is rebuilt from current registry or generator data for the new page.
        if ("generators".equals(id)) openGeneratorList(player, targetPage); else openMobList(player, "bosses".equals(id), targetPage);
        return true;
    }

    /**
     * Abre el editor de un mob específico.
     */
    public void openMobEditor(Player player, String mobId) {
        // Unknown ids return silently, without a message and without changing the selection.
        MobDefinition def = plugin.getMobRegistry().getAny(mobId);
        if (def == null) return;

        // The mob is recorded before opening, so clicks in mob-editor act on it. It stays set even
        // if openMenu then refuses for lack of permission.
        editingMob.put(player.getUniqueId(), mobId);
        // The placeholders are built from the definition's current values, so reopening after an
        // edit shows the new values.
        openMenu(player, "mob-editor", MobEditorMenu.buildPlaceholders(def));
    }

    /**
     * Abre el editor de un boss específico.
     */
    public void openBossEditor(Player player, String mobId) {
        // Same flow as openMobEditor, but uses the boss-editor menu and BossEditorMenu
        // placeholders.
        MobDefinition def = plugin.getMobRegistry().getAny(mobId);
        if (def == null) return;

        editingMob.put(player.getUniqueId(), mobId);
        openMenu(player, "boss-editor", BossEditorMenu.buildPlaceholders(def));
    }

    /**
     * Abre el editor de equipamiento.
     */
    public void openEquipmentEditor(Player player, String mobId) {
        // Opens the equipment menu for a mob and captures the state SAVE_EQUIPMENT checks against
        // later.
        MobDefinition def = plugin.getMobRegistry().getAny(mobId);
        if (def == null) return;

        editingMob.put(player.getUniqueId(), mobId);
        // This path builds the inventory itself instead of calling openMenu, so it does not repeat
        // the permission check.
        Menu menu = menus.get("equipment");
        if (menu == null) { Platform.get().send(player, TextUtil.parse("<red>Menú de equipamiento no encontrado.")); return; }
        Inventory inv = menu.createInventory(player, Map.of("%name%", def.getName()));
        // The slots are filled from the definition's current equipment before the inventory is
        // shown.
        EquipmentEditorMenu.populateEquipment(plugin, inv, def.getEquipmentConfig());
        player.openInventory(inv);
        // Tracking happens before the snapshot is stored. The close of the previous inventory,
        // handled during openInventory, clears older equipment snapshots first.
        trackMenu(player, inv, "equipment");
        equipmentDefinitions.put(player.getUniqueId(), def);
        // With no equipment config nothing is stored, and SAVE_EQUIPMENT then passes null as the
        // expected config.
        if (def.getEquipmentConfig() != null) equipmentConfigs.put(player.getUniqueId(), def.getEquipmentConfig());
    }

    /**
     * Maneja un clic en un item del menú.
     */
    public void handleClick(Player player, int slot, InventoryClickEvent event) {
        // Ignores players without permission, players whose tracked inventory is not on top, and
        // slots outside the menu inventory's size. In all these cases the event is left
        // uncancelled.
        if (!player.hasPermission("axomobs.admin") || !hasOpenMenu(player) || slot < 0 || slot >= event.getInventory().getSize()) {
            return;
        }

        String menuId = openMenus.get(player.getUniqueId());
        if (menuId == null) return;

        // Special case: mobs-list and bosses-list
        if ("mobs-list".equals(menuId) || "bosses-list".equals(menuId)) {
            // List views cancel every click so their items cannot be taken.
            event.setCancelled(true);
            String listId = "bosses-list".equals(menuId) ? "bosses" : "mobs";
            // Navigation and configured slots end here; only content items continue.
            if (handleListControl(player, listId, slot, event)) return;

            ItemStack item = event.getCurrentItem();
            if (item == null || !item.hasItemMeta()) return;

            PersistentDataContainer pdc = item.getItemMeta().getPersistentDataContainer();
            // Only tagged items open an editor. The boss or mob editor is chosen from the
            // definition's boss flag, not from which list was open.
            if (pdc.has(Keys.menu(), PersistentDataType.STRING)) {
                String mobId = pdc.get(Keys.menu(), PersistentDataType.STRING);
                MobDefinition def = plugin.getMobRegistry().getAny(mobId);
                if (def != null) {
                    if (def.isBoss()) {
                        openBossEditor(player, mobId);
                    } else {
                        openMobEditor(player, mobId);
                    }
                }
            }
            return;
        }

        // Special case: generators-list
        if ("generators-list".equals(menuId)) {
            // Generator list clicks are cancelled for the same reason as the mob lists.
            event.setCancelled(true);
            if (handleListControl(player, "generators", slot, event)) return;
            ItemStack item = event.getCurrentItem();
            if (item == null || !item.hasItemMeta()) return;
            PersistentDataContainer pdc = item.getItemMeta().getPersistentDataContainer();
            if (pdc.has(Keys.menu(), PersistentDataType.STRING)) {
                String generatorId = pdc.get(Keys.menu(), PersistentDataType.STRING);
                // Shift is checked first, so shift with either button deletes. The list is then
                // rebuilt from page 1.
                if (event.isShiftClick()) {
                    plugin.getGeneratorManager().removeGenerator(generatorId);
                    Platform.get().send(player, TextUtil.parse("<red>¡Generador '<white>" + generatorId + "<red>' eliminado permanentemente!"));
                    openGeneratorList(player);
                } else if (event.getClick().isRightClick()) {
                    // Starting a chat edit closes the list; handleChatInput reopens it once the
                    // level is entered.
                    startChatEdit(player, generatorId, ChatEditType.EDIT_GEN_LEVEL, "<yellow>Escribe el nivel o rango para el generador '<white>" + generatorId + "<yellow>' (ejemplo: '<white>50 60<yellow>' o '<white>10<yellow>'). Escribe '<white>-1<yellow>' para nivel por defecto:");
                } else {
                    ItemStack genItem = plugin.getGeneratorManager().createGeneratorItem(generatorId);
                    // addItem returns the stacks that did not fit, and these are dropped at the
                    // player's location.
                    HashMap<Integer, ItemStack> leftovers = player.getInventory().addItem(genItem);
                    leftovers.values().forEach(rem -> player.getWorld().dropItemNaturally(player.getLocation(), rem));
                    Platform.get().send(player, TextUtil.parse("<green>¡Has recibido el generador <white>" + generatorId + "<green> en tu inventario!"));
                }
            }
            return;
        }

        // Any other tracked id is treated as a configured menu.
        handleConfiguredClick(player, menuId, slot, event);
    }

    /**
     * Maneja clics en menús normales/GUIs configurados.
     */
    private void handleConfiguredClick(Player player, String menuId, int slot, InventoryClickEvent event) {
        
        Menu menu = menus.get(menuId);
        if (menu == null) return;

        MenuItem item = menu.getItems().get(slot);
        if (item == null) return;

        // Verificar permiso
        if (!item.hasPermission(player)) {
            return;
        }

        event.setCancelled(true);

        // May be null when no editor was opened. Most edit actions then start a session with a
        // null id, and handleChatInput ignores it because the definition lookup yields null.
        String currentMobId = editingMob.get(player.getUniqueId());

        switch (item.getAction()) {
            case OPEN_MENU -> {
                String target = item.getActionValue();
                // The list names are opened as paginated views, not as plain menus. "equipment"
                // uses the populated editor only when a mob is selected; otherwise it falls
                // through to openMenu and shows the raw layout.
                if ("mobs".equalsIgnoreCase(target)) {
                    openMobList(player, false);
                } else if ("bosses".equalsIgnoreCase(target)) {
                    openMobList(player, true);
                } else if ("generators".equalsIgnoreCase(target)) {
                    openGeneratorList(player);
                } else if ("equipment".equalsIgnoreCase(target) && currentMobId != null) {
                    openEquipmentEditor(player, currentMobId);
                } else {
                    openMenu(player, target);
                }
            }
            case CLOSE -> player.closeInventory();
            case SAVE -> handleSave(player);
            case CANCEL -> handleCancel(player);
            case EDIT_NAME -> startChatEdit(player, currentMobId, ChatEditType.NAME, "<yellow>Escribe el nuevo nombre para el mob en el chat (soporta colores/MiniMessage) o escribe '<red>cancelar<yellow>':");
            case EDIT_ATTRIBUTE -> {
                String attr = item.getActionValue();
                if ("health".equalsIgnoreCase(attr)) {
                    startChatEdit(player, currentMobId, ChatEditType.HEALTH, "<yellow>Escribe el nuevo valor de <red>Vida Máxima <yellow>(número):");
                } else if ("damage".equalsIgnoreCase(attr)) {
                    startChatEdit(player, currentMobId, ChatEditType.DAMAGE, "<yellow>Escribe el nuevo valor de <gold>Daño de Ataque <yellow>(número):");
                } else if ("speed".equalsIgnoreCase(attr)) {
                    startChatEdit(player, currentMobId, ChatEditType.SPEED, "<yellow>Escribe la nueva <aqua>Velocidad de Movimiento <yellow>(ejemplo: 0.28):");
                } else if ("armor".equalsIgnoreCase(attr)) {
                    // Only the armor branch checks for a selected mob before prompting.
                    if (currentMobId == null) return;
                    startChatEdit(player, currentMobId, ChatEditType.ARMOR, "<yellow>Escribe la nueva <blue>Defensa / Armadura <yellow>(número, ej: 10):");
                }
            }
            case EDIT_LEVEL -> startChatEdit(player, currentMobId, ChatEditType.LEVEL_RANGE, "<yellow>Escribe el rango de niveles '<white>min max<yellow>' (ejemplo: '<white>1 20<yellow>'):");
            // Both actions flip the enabled flag and keep the existing title, color, style and
            // radius. With no config, the defaults are "<red>%name%", red, progress and radius 30,
            // and the bar becomes enabled, because current is false.
            case TOGGLE_BOSSBAR, EDIT_BOSSBAR -> {
                if (currentMobId != null) {
                    MobDefinition def = plugin.getMobRegistry().getAny(currentMobId);
                    if (def != null) {
                        BossBarConfig bbc = def.getBossBarConfig();
                        boolean current = bbc != null && bbc.isEnabled();
                        BossBarConfig newConfig = new BossBarConfig(
                            !current,
                            bbc != null ? bbc.getTitle() : "<red>%name%",
                            bbc != null ? bbc.getColor() : BossBar.Color.RED,
                            bbc != null ? bbc.getStyle() : BossBar.Overlay.PROGRESS,
                            bbc != null ? bbc.getRadius() : 30
                        );
                        def.setBossBarConfig(newConfig);
                        // Save mob definition
                        plugin.getMobRegistry().saveMob(def);
                        
                        // Update active mobs in runtime tracker
                        for (MobInstance active : plugin.getMobTracker().getByDefinitionId(currentMobId)) {
                            if (newConfig.isEnabled()) {
                                plugin.getBossBarManager().createBar(active);
                            } else {
                                plugin.getBossBarManager().removeBar(active.getEntityUuid());
                            }
                        }
                        Platform.get().send(player, TextUtil.parse("<green>BossBar " + (!current ? "activada" : "desactivada") + " para " + currentMobId));
                        // The editor is reopened so its placeholders show the new state.
                        if (def.isBoss()) {
                            openBossEditor(player, currentMobId);
                        } else {
                            openMobEditor(player, currentMobId);
                        }
                    }
                }
            }
            // Only showName is flipped. With no config, names switch on, level and health default
            // to shown, and the formats are null.
            case EDIT_DISPLAY -> {
                if (currentMobId != null) {
                    MobDefinition def = plugin.getMobRegistry().getAny(currentMobId);
                    if (def != null) {
                        DisplayConfig dc = def.getDisplayConfig();
                        boolean currShow = (dc != null && dc.isShowName());
                        DisplayConfig newConfig = new DisplayConfig(
                            !currShow,
                            dc == null || dc.isShowLevel(),
                            dc == null || dc.isShowHealth(),
                            dc != null ? dc.getNameFormat() : null,
                            dc != null ? dc.getLevelFormat() : null,
                            dc != null ? dc.getHealthFormat() : null
                        );
                        def.setDisplayConfig(newConfig);
                        plugin.getMobRegistry().saveMob(def);
                        
                        // Update active mobs in world
                        plugin.getMobTracker().updateActiveMobs(plugin, currentMobId);
                        
                        Platform.get().send(player, TextUtil.parse("<green>Etiqueta de nombre " + (!currShow ? "activada" : "desactivada") + " para " + currentMobId));
                        if (def.isBoss()) {
                            openBossEditor(player, currentMobId);
                        } else {
                            openMobEditor(player, currentMobId);
                        }
                    }
                }
            }
            case EDIT_DROPS -> {
                if (currentMobId != null) {
                    // The drops editor is opened through DropsEditorMenu, which claims the mob in
                    // dropEditors.
                    DropsEditorMenu.open(plugin, player, currentMobId);
                }
            }
            // Prompts for a percentage; handleChatInput strips "%" before parsing.
            case EDIT_SPAWN_CHANCE -> startChatEdit(player, currentMobId, ChatEditType.SPAWN_CHANCE, "<yellow>Escribe la probabilidad de aparición natural en el mundo (ejemplo: '<white>15.0<yellow>' para 15% o '<white>0<yellow>' para desactivar):");
            // Creation prompts carry no id; the id comes from the chat reply.
            case CREATE_MOB -> startChatEdit(player, null, ChatEditType.NEW_MOB_ID, "<yellow>Escribe el ID (sin espacios) para el nuevo <green>Mob<yellow>:");
            case CREATE_BOSS -> startChatEdit(player, null, ChatEditType.NEW_BOSS_ID, "<yellow>Escribe el ID (sin espacios) para el nuevo <red>Boss<yellow>:");
            case CREATE_GENERATOR -> startChatEdit(player, null, ChatEditType.NEW_GENERATOR_ID, "<yellow>Escribe el ID del nuevo generador:");
            case SAVE_EQUIPMENT -> {
                if (currentMobId != null) {
                    MobDefinition def = plugin.getMobRegistry().getAny(currentMobId);
                    if (def == null) {
                        // break leaves the switch without a message when the mob has been removed.
                        break;
                    }
                    // Extraer equipamiento del inventario
                    EquipmentConfig newEquip = EquipmentEditorMenu.extractEquipment(plugin, event.getInventory(), equipmentConfigs.get(player.getUniqueId()));
                    // Refuses when the registry now holds a different definition object than the
                    // one captured on open, or when saveEquipment returns false.
                    if (equipmentDefinitions.get(player.getUniqueId()) != def || !plugin.getMobRegistry().saveEquipment(def, equipmentConfigs.get(player.getUniqueId()), newEquip)) {
                        Platform.get().send(player, TextUtil.parse("<red>No se pudo guardar: el equipo cambió o falló el archivo. Reabre el editor."));
                        return;
                    }
                    // A single applier is shared by all entity tasks below.
                    EquipmentApplier applier = new EquipmentApplier(plugin);
                    for (MobInstance inst : plugin.getMobTracker().getByDefinitionId(currentMobId)) {
                        LivingEntity entity = inst.getEntity();
                        if (entity == null) continue;
                        // Each entity is updated on its own task. isDead is checked inside because
                        // the entity may die before the task runs.
                        TaskUtil.runEntityTask(plugin, entity, () -> {
                            if (!entity.isDead()) applier.apply(entity, newEquip);
                        });
                    }
                    Platform.get().send(player, TextUtil.parse("<green>¡Equipamiento guardado exitosamente!"));
                    if (def.isBoss()) {
                        openBossEditor(player, currentMobId);
                    } else {
                        openMobEditor(player, currentMobId);
                    }
                }
            }
            // Returns to the editor of the selected mob, or to "main" when nothing is selected or
            // the mob is gone.
            case BACK -> {
                if (currentMobId != null) {
                    MobDefinition def = plugin.getMobRegistry().getAny(currentMobId);
                    if (def != null && def.isBoss()) openBossEditor(player, currentMobId);
                    else if (def != null) openMobEditor(player, currentMobId);
                    else openMenu(player, "main");
                } else {
                    openMenu(player, "main");
                }
            }
            case EDIT_PHASES, EDIT_ABILITIES, EDIT_TIMEOUTS -> Platform.get().send(player, TextUtil.parse("<yellow>Esta propiedad se configura en el archivo YAML del mob; su editor GUI aún no está implementado."));
            // Runs as the player, so the player's own permissions apply. A leading slash is
            // stripped, for example "/spawn" becomes "spawn"; blank values do nothing.
            case COMMAND -> {
                String command = item.getActionValue();
                if (command != null && !command.isBlank()) {
                    player.performCommand(command.startsWith("/") ? command.substring(1) : command);
                }
            }
            // No confirmation flow exists, so this only informs the player.
            case CONFIRM -> Platform.get().send(player, TextUtil.parse("<yellow>No hay una acción de confirmación pendiente."));
        }
    }

    /**
     * Inicia una edición de texto corta por chat para un mob.
     */
    public void startChatEdit(Player player, String mobId, ChatEditType type, String promptMsg) {
        chatSessions.put(player.getUniqueId(), new ChatEditSession(mobId, type));
        player.closeInventory();
        Platform.get().send(player, TextUtil.parse(promptMsg));
    }

    /**
     * Verifica si un jugador está en sesión de edición por chat.
     */
    public boolean isEditingInChat(Player player) {
        // True from startChatEdit or startDropChatEdit until the next chat message or quit.
        return chatSessions.containsKey(player.getUniqueId());
    }

    /**
     * Procesa el mensaje de chat para completar una sesión de edición.
     */
    public void handleChatInput(Player player, String message) {
        // The session and the drop snapshots are removed before any check. Every message ends the
        // edit, even on invalid input or lost permission.
        ChatEditSession session = chatSessions.remove(player.getUniqueId());
        if (session == null) return;
        MobDefinition expectedDefinition = dropChatDefinitions.remove(player.getUniqueId());
        DropTable expectedTable = dropChatTables.remove(player.getUniqueId());
        if (!player.hasPermission("axomobs.admin")) return;

        // "cancelar" or "cancel" returns to the generator list, the drops editor for drop edits,
        // or the mob or boss editor. Nothing is changed.
        if (message.equalsIgnoreCase("cancelar") || message.equalsIgnoreCase("cancel")) {
            Platform.get().send(player, TextUtil.parse("<yellow>Edición cancelada."));
            if (isGeneratorChatType(session.type())) {
                openGeneratorList(player);
            } else if (session.mobId() != null) {
                MobDefinition target = plugin.getMobRegistry().getAny(session.mobId());
                if (expectedDefinition != null) DropsEditorMenu.open(plugin, player, session.mobId());
                else if (target != null && target.isBoss()) openBossEditor(player, session.mobId());
                else if (target != null) openMobEditor(player, session.mobId());
            }
            return;
        }

        String mobId = session.mobId();
        // def is null when no id was given or the mob was removed meanwhile, and branches that
        // need it then do nothing.
        MobDefinition def = mobId != null ? plugin.getMobRegistry().getAny(mobId) : null;
        // For drop edits this refuses if the registry now holds another definition object, the
        // table was replaced, or a drops GUI currently holds this mob.
        if (expectedDefinition != null && (def != expectedDefinition || def.getDropTable() != expectedTable || dropEditors.containsKey(mobId))) {
            Platform.get().send(player, TextUtil.parse("<red>La tabla cambió durante la edición por chat. Reabre el editor y vuelve a intentarlo."));
            return;
        }
        switch (session.type()) {
            case NAME -> {
                if (def != null) {
                    // Stores the raw message, so MiniMessage tags in it are kept as written.
                    def.setName(message);
                    plugin.getMobRegistry().saveMob(def);
                    plugin.getMobTracker().updateActiveMobs(plugin, mobId);
                    Platform.get().send(player, TextUtil.parse("<green>Nombre actualizado a: " + message));
                    if (def.isBoss()) openBossEditor(player, mobId);
                    else openMobEditor(player, mobId);
                }
            }
            case HEALTH -> {
                if (def != null) {
                    try {
                        // NumberFormatException is an IllegalArgumentException, so text like "abc"
                        // lands in the same catch as out-of-range values.
                        double val = Double.parseDouble(message);
                        // Rejects NaN, infinities and negatives.
                        if (!Double.isFinite(val) || val < 0.0) throw new IllegalArgumentException("Invalid attribute");
                        // Zero is refused only for health; damage, speed and armor accept 0.
                        if (val == 0.0) throw new IllegalArgumentException("Health must be positive");
                        def.getBaseAttributes().put(Attribute.MAX_HEALTH, val);
                        plugin.getMobRegistry().saveMob(def);
                        Platform.get().send(player, TextUtil.parse("<green>Vida máxima actualizada a: " + val));
                    } catch (IllegalArgumentException e) {
                        Platform.get().send(player, TextUtil.parse("<red>Número inválido."));
                    }
                    // The editor is reopened whether or not the value was accepted.
                    if (def.isBoss()) openBossEditor(player, mobId);
                    else openMobEditor(player, mobId);
                }
            }
            case DAMAGE -> {
                if (def != null) {
                    try {
                        double val = Double.parseDouble(message);
                        if (!Double.isFinite(val) || val < 0.0) throw new IllegalArgumentException("Invalid attribute");
                        // Same validation as health, but 0 is allowed.
                        def.getBaseAttributes().put(Attribute.ATTACK_DAMAGE, val);
                        plugin.getMobRegistry().saveMob(def);
                        Platform.get().send(player, TextUtil.parse("<green>Daño actualizado a: " + val));
                    } catch (IllegalArgumentException e) {
                        Platform.get().send(player, TextUtil.parse("<red>Número inválido."));
                    }
                    if (def.isBoss()) openBossEditor(player, mobId);
                    else openMobEditor(player, mobId);
                }
            }
            case SPEED -> {
                if (def != null) {
                    try {
                        double val = Double.parseDouble(message);
                        if (!Double.isFinite(val) || val < 0.0) throw new IllegalArgumentException("Invalid attribute");
                        // Stored as a base attribute; for example "0.28" becomes 0.28.
                        def.getBaseAttributes().put(Attribute.MOVEMENT_SPEED, val);
                        plugin.getMobRegistry().saveMob(def);
                        Platform.get().send(player, TextUtil.parse("<green>Velocidad actualizada a: " + val));
                    } catch (IllegalArgumentException e) {
                        Platform.get().send(player, TextUtil.parse("<red>Número inválido."));
                    }
                    if (def.isBoss()) openBossEditor(player, mobId);
                    else openMobEditor(player, mobId);
                }
            }
            case ARMOR -> {
                if (def != null) {
                    try {
                        double val = Double.parseDouble(message);
                        if (!Double.isFinite(val) || val < 0.0) throw new IllegalArgumentException("Invalid attribute");
                        // Same rules as damage: finite and not negative.
                        def.getBaseAttributes().put(Attribute.ARMOR, val);
                        plugin.getMobRegistry().saveMob(def);
                        Platform.get().send(player, TextUtil.parse("<green>Armadura actualizada a: " + val));
                    } catch (IllegalArgumentException e) {
                        Platform.get().send(player, TextUtil.parse("<red>Número inválido."));
                    }
                    if (def.isBoss()) openBossEditor(player, mobId);
                    else openMobEditor(player, mobId);
                }
            }
            case LEVEL_RANGE -> {
                if (def != null) {
                    // Splits on whitespace and ignores extra tokens, so "1 20 5" sets 1 to 20. min
                    // must be at least 1 and max at least min, so "5 5" is valid and "0 10" is
                    // not.
                    String[] parts = message.trim().split("\\s+");
                    if (parts.length >= 2) {
                        try {
                            int min = Integer.parseInt(parts[0]);
                            int max = Integer.parseInt(parts[1]);
                            if (min < 1 || max < min) throw new IllegalArgumentException("Invalid level range");
                            // Saving a range always marks the level config as enabled.
                            def.setLevelConfig(new LevelConfig(true, min, max));
                            plugin.getMobRegistry().saveMob(def);
                            Platform.get().send(player, TextUtil.parse("<green>Rango de nivel actualizado a: " + min + " - " + max));
                        } catch (IllegalArgumentException e) {
                            Platform.get().send(player, TextUtil.parse("<red>Números inválidos. Formato: 'min max'"));
                        }
                    } else {
                        Platform.get().send(player, TextUtil.parse("<red>Formato inválido. Ejemplo: '1 20'"));
                    }
                    if (def.isBoss()) openBossEditor(player, mobId);
                    else openMobEditor(player, mobId);
                }
            }
            case NEW_MOB_ID, NEW_BOSS_ID -> {
                // Lower-cases, trims and turns spaces into underscores, so "Fire Golem" becomes
                // "fire_golem" before MobRegistry.isValidId checks it.
                String cleanId = message.toLowerCase().trim().replace(" ", "_");
                if (!MobRegistry.isValidId(cleanId)) {
                    Platform.get().send(player, TextUtil.parse("<red>ID inválido: usa letras, números, guiones o guion bajo (1 a 64 caracteres)."));
                    return;
                }
                // getAny searches mobs and bosses together, so one id cannot be used for both.
                if (plugin.getMobRegistry().getAny(cleanId) != null) {
                    Platform.get().send(player, TextUtil.parse("<red>¡Ya existe un mob con el ID: " + cleanId + "!"));
                    return;
                }
                boolean isBoss = session.type() == ChatEditType.NEW_BOSS_ID;
                // A new mob is a zombie with 100 health and 5 damage, levels 1 to 20, and no boss
                // bar. A boss is a wither skeleton with 1000 health and 20 damage, levels 1 to 20,
                // and an enabled red bar.
                MobDefinition newDef = new MobDefinition();
                newDef.setId(cleanId);
                newDef.setName(isBoss ? "<red><bold>" + cleanId : "<white>" + cleanId);
                newDef.setType(isBoss ? EntityType.WITHER_SKELETON : EntityType.ZOMBIE);
                newDef.setBoss(isBoss);
                newDef.setLevelConfig(new LevelConfig(true, 1, 20));
                newDef.setDisplayConfig(DisplayConfig.defaults());
                newDef.setEquipmentConfig(new EquipmentConfig(null, null, null, null, null, null));
                newDef.setBossBarConfig(isBoss ? new BossBarConfig(true, "<red>%name%", BossBar.Color.RED, BossBar.Overlay.PROGRESS, 30) : null);
                newDef.getBaseAttributes().put(Attribute.MAX_HEALTH, isBoss ? 1000.0 : 100.0);
                newDef.getBaseAttributes().put(Attribute.ATTACK_DAMAGE, isBoss ? 20.0 : 5.0);
                // Saved immediately, so the new definition is visible to getAny when its editor
                // opens.
                plugin.getMobRegistry().saveMob(newDef);
                Platform.get().send(player, TextUtil.parse("<green>¡Nuevo " + (isBoss ? "Boss" : "Mob") + " '" + cleanId + "' creado!"));
                if (isBoss) openBossEditor(player, cleanId);
                else openMobEditor(player, cleanId);
            }
            case DROPS -> {
                if (def != null) {
                    // Expects "MATERIAL min max chance", for example "DIAMOND 1 3 50.0".
                    // Material.valueOf throws for unknown names, and the broad catch covers that.
                    String[] parts = message.trim().split("\\s+");
                    if (parts.length >= 4) {
                        try {
                            Material mat = Material.valueOf(parts[0].toUpperCase());
                            int min = Integer.parseInt(parts[1]);
                            int max = Integer.parseInt(parts[2]);
                            double chance = Double.parseDouble(parts[3]);
                            
                            ItemStack item = new ItemStack(mat);
                            DropEntry entry = new DropEntry(item, null, null, min, max, chance, null, 0);
                            // The new entry is appended to a copy; the current table is never
                            // modified in place.
                            List<DropEntry> currentEntries = def.getDropTable() != null
                                    ? new ArrayList<>(def.getDropTable().getEntries()) : new ArrayList<>();
                            currentEntries.add(entry);
                            // When the commit fails, the method returns without reopening the
                            // drops editor.
                            if (!commitDropChat(player, def, expectedTable, new DropTable(currentEntries))) return;
                            Platform.get().send(player, TextUtil.parse("<green>¡Drop de <white>" + mat.name() + " <green>(" + chance + "%) agregado exitosamente!"));
                        } catch (Exception e) {
                            Platform.get().send(player, TextUtil.parse("<red>Formato inválido o material desconocido. Ejemplo: 'DIAMOND 1 3 50.0'"));
                        }
                    } else {
                        Platform.get().send(player, TextUtil.parse("<red>Formato inválido. Ejemplo: 'DIAMOND 1 3 50.0'"));
                    }
                    // The drops editor reopens after both success and invalid input.
                    DropsEditorMenu.open(plugin, player, mobId);
                }
            }
            case NEW_GENERATOR_ID -> {
                // Applies the same normalization and validation as mob ids, but against the
                // generator manager.
                String cleanId = message.toLowerCase().trim().replace(" ", "_");
                if (!MobRegistry.isValidId(cleanId)) {
                    Platform.get().send(player, TextUtil.parse("<red>ID inválido. Usa letras, números, guiones o guion bajo."));
                    return;
                }
                if (plugin.getGeneratorManager().getGenerator(cleanId) != null) {
                    Platform.get().send(player, TextUtil.parse("<red>¡Ya existe un generador con el ID: " + cleanId + "!"));
                    return;
                }
                // Starts a second session that carries the new generator id; the generator is
                // created only after a valid mob id arrives.
                startChatEdit(player, cleanId, ChatEditType.NEW_GENERATOR_MOB, "<yellow>Escribe el Mob ID para el generador '<white>" + cleanId + "<yellow>' (ejemplo: 'infernal_zombie'):");
            }
            case NEW_GENERATOR_MOB -> {
                String genId = session.mobId();
                String targetMobId = message.trim();
                MobDefinition targetDef = plugin.getMobRegistry().getAny(targetMobId);
                if (targetDef == null) {
                    Platform.get().send(player, TextUtil.parse("<red>El mob '<white>" + targetMobId + "<red>' no existe. Intenta otro ID o escribe cancelar."));
                    // The prompt repeats until a known mob id or a cancel word arrives.
                    startChatEdit(player, genId, ChatEditType.NEW_GENERATOR_MOB, "<yellow>Escribe un Mob ID válido para '<white>" + genId + "<yellow>':");
                    return;
                }
                // The generator is created at the player's current location.
                plugin.getGeneratorManager().createGenerator(genId, targetMobId, player.getLocation());
                Platform.get().send(player, TextUtil.parse("<green>¡Generador '<white>" + genId + "<green>' creado exitosamente para el mob '<yellow>" + targetMobId + "<green>'!"));
                openGeneratorList(player);
            }
            case EDIT_GEN_LEVEL -> {
                String genId = session.mobId();
                GeneratorDefinition genDef = genId != null ? plugin.getGeneratorManager().getGenerator(genId) : null;
                if (genDef != null) {
                    // Two tokens set a range, with the same rules as LEVEL_RANGE. One token sets a
                    // fixed level, for example "10" gives 10 to 10, or "-1" to use the mob
                    // default. Zero and other negatives are rejected.
                    String[] parts = message.trim().split("\\s+");
                    if (parts.length >= 2) {
                        try {
                            int min = Integer.parseInt(parts[0]);
                            int max = Integer.parseInt(parts[1]);
                            if (min < 1 || max < min) throw new IllegalArgumentException("Invalid level range");
                            genDef.setMinLevel(min);
                            genDef.setMaxLevel(max);
                            plugin.getGeneratorManager().saveGenerator(genDef);
                            // Stopping and starting makes a running generator pick up the new
                            // levels.
                            plugin.getGeneratorManager().stopGenerator(genId);
                            plugin.getGeneratorManager().startGenerator(genDef);
                            Platform.get().send(player, TextUtil.parse("<green>¡Nivel del generador '<white>" + genId + "<green>' actualizado a: " + min + " - " + max + "!"));
                        } catch (IllegalArgumentException e) {
                            Platform.get().send(player, TextUtil.parse("<red>Números inválidos. Formato: 'min max' (ej: '50 60') o '-1'"));
                        }
                    } else if (parts.length == 1) {
                        try {
                            int lvl = Integer.parseInt(parts[0]);
                            if (lvl != -1 && lvl < 1) throw new IllegalArgumentException("Invalid level");
                            genDef.setMinLevel(lvl);
                            genDef.setMaxLevel(lvl);
                            plugin.getGeneratorManager().saveGenerator(genDef);
                            plugin.getGeneratorManager().stopGenerator(genId);
                            plugin.getGeneratorManager().startGenerator(genDef);
                            Platform.get().send(player, TextUtil.parse("<green>¡Nivel del generador '<white>" + genId + "<green>' actualizado a: " + (lvl > 0 ? lvl : "Por defecto del mob") + "!"));
                        } catch (IllegalArgumentException e) {
                            Platform.get().send(player, TextUtil.parse("<red>Número inválido. Ejemplo: '50' o '-1'"));
                        }
                    }
                    // The list reopens after any reply, valid or not.
                    openGeneratorList(player);
                } else {
                    Platform.get().send(player, TextUtil.parse("<red>El generador '<white>" + genId + "<red>' ya no existe."));
                }
            }
            case EXP_DROP -> {
                if (def != null) {
                    try {
                        // Adds an entry with no item, amount 0 to 0, chance 100.0 and the given
                        // experience.
                        int exp = Integer.parseInt(message.trim());
                        List<DropEntry> entries = def.getDropTable() != null
                                ? new ArrayList<>(def.getDropTable().getEntries()) : new ArrayList<>();
                        entries.add(new DropEntry(null, null, null, 0, 0, 100.0, null, exp));
                        if (!commitDropChat(player, def, expectedTable, new DropTable(entries))) return;
                        Platform.get().send(player, TextUtil.parse("<green>¡Recompensa de " + exp + " XP añadida!"));
                    } catch (IllegalArgumentException e) {
                        Platform.get().send(player, TextUtil.parse("<red>Número de experiencia inválido."));
                    }
                    DropsEditorMenu.open(plugin, player, mobId);
                }
            }
            case EDIT_DROP_AMOUNT -> {
                if (def != null) {
                    try {
                        String[] parts = message.trim().split("\\s+");
                        int min = Integer.parseInt(parts[0]);
                        // A single number sets both bounds, so "3" gives 3 to 3.
                        int max = parts.length > 1 ? Integer.parseInt(parts[1]) : min;
                        List<DropEntry> entries = def.getDropTable() != null
                                ? new ArrayList<>(def.getDropTable().getEntries()) : new ArrayList<>();
                        // The index comes from startDropChatEdit. An out-of-range index saves
                        // nothing and sends no message.
                        int idx = session.dropIndex();
                        if (idx >= 0 && idx < entries.size()) {
                            DropEntry old = entries.get(idx);
                            entries.set(idx, old.withSettings(min, max, old.getChance()));
                            if (!commitDropChat(player, def, expectedTable, new DropTable(entries))) return;
                            Platform.get().send(player, TextUtil.parse("<green>¡Cantidad de drop actualizada a " + min + " - " + max + "!"));
                        }
                    } catch (Exception e) {
                        Platform.get().send(player, TextUtil.parse("<red>Formato de cantidad inválido. Usa: 'min max' o 'cantidad'"));
                    }
                    DropsEditorMenu.open(plugin, player, mobId);
                }
            }
            case EDIT_DROP_CHANCE -> {
                if (def != null) {
                    try {
                        // A trailing "%" is removed, so "25%" parses as 25.0. Amounts are copied
                        // from the old entry.
                        double chance = Double.parseDouble(message.trim().replace("%", ""));
                        List<DropEntry> entries = def.getDropTable() != null
                                ? new ArrayList<>(def.getDropTable().getEntries()) : new ArrayList<>();
                        int idx = session.dropIndex();
                        if (idx >= 0 && idx < entries.size()) {
                            DropEntry old = entries.get(idx);
                            entries.set(idx, old.withSettings(old.getMinAmount(), old.getMaxAmount(), chance));
                            if (!commitDropChat(player, def, expectedTable, new DropTable(entries))) return;
                            Platform.get().send(player, TextUtil.parse("<green>¡Probabilidad de drop actualizada a " + chance + "%!"));
                        }
                    } catch (IllegalArgumentException e) {
                        Platform.get().send(player, TextUtil.parse("<red>Probabilidad inválida (0 a 100)."));
                    }
                    DropsEditorMenu.open(plugin, player, mobId);
                }
            }
            case SPAWN_CHANCE -> {
                if (def != null) {
                    try {
                        // Stored and saved as entered, for example "15.0" for 15%.
                        double chance = Double.parseDouble(message.trim().replace("%", ""));
                        def.setSpawnChance(chance);
                        plugin.getMobRegistry().saveMob(def);
                        Platform.get().send(player, TextUtil.parse("<green>Probabilidad de spawn natural actualizada a: " + chance + "%"));
                    } catch (IllegalArgumentException e) {
                        Platform.get().send(player, TextUtil.parse("<red>Número inválido. Ejemplo: '15.0' o '0'"));
                    }
                    if (def.isBoss()) openBossEditor(player, mobId);
                    else openMobEditor(player, mobId);
                }
            }
        }
    }

    /**
     * Closes the inventory, then checks that the registry still holds the same definition object
     * and table the caller's editor showed. Only then does it record those snapshots and a session
     * with the entry index.
     */
    public void startDropChatEdit(Player player, MobDefinition expectedDefinition, DropTable expectedTable,
                                  ChatEditType type, int index, String prompt) {
        player.closeInventory();
        String id = expectedDefinition.getId();
        MobDefinition def = plugin.getMobRegistry().getAny(id);
        if (def != expectedDefinition || def.getDropTable() != expectedTable) {
            Platform.get().send(player, TextUtil.parse("<red>La tabla cambió durante la transición al chat. Reabre el editor."));
            return;
        }
        dropChatDefinitions.put(player.getUniqueId(), def);
        dropChatTables.put(player.getUniqueId(), def.getDropTable());
        // The session stores the definition's id, so handleChatInput looks up the same mob again.
        chatSessions.put(player.getUniqueId(), new ChatEditSession(id, type, index));
        Platform.get().send(player, TextUtil.parse(prompt));
    }

    /**
     * Refuses while a drops GUI holds the mob. Otherwise saveDrops gets the captured table as the
     * expected value, or the current table when none was captured, and fails if the stored table
     * differs.
     */
    private boolean commitDropChat(Player player, MobDefinition def, DropTable expected, DropTable replacement) {
        if (dropEditors.containsKey(def.getId()) || !plugin.getMobRegistry().saveDrops(
                def, expected == null ? def.getDropTable() : expected, replacement)) {
            Platform.get().send(player, TextUtil.parse("<red>No se pudo guardar la tabla de drops. Reabre el editor."));
            return false;
        }
        return true;
    }

    /**
     * These types carry a generator id, so a cancel returns to the generator list instead of a mob
     * editor.
     */
    private static boolean isGeneratorChatType(ChatEditType type) {
        return type == ChatEditType.NEW_GENERATOR_ID
                || type == ChatEditType.NEW_GENERATOR_MOB
                || type == ChatEditType.EDIT_GEN_LEVEL;
    }

    /**
     * Clears tracking only when the closed inventory is the tracked instance, via remove with
     * value, or is a drop editor. editingMob and chat sessions survive, so chat edits still work
     * after startChatEdit closes the menu.
     */
    public void handleClose(Player player, Inventory inventory) {
        if (menuInventories.remove(player.getUniqueId(), inventory) || inventory.getHolder() instanceof DropsEditorMenu) {
            openMenus.remove(player.getUniqueId());
            equipmentDefinitions.remove(player.getUniqueId());
            equipmentConfigs.remove(player.getUniqueId());
        }
    }

    /**
     * Clears every per-player entry, the page each pager remembers, and any drop editor this
     * player owns.
     */
    public void handleQuit(Player player) {
        for (PaginatedMenu pager : paginatedMenus.values()) {
            pager.forget(player);
        }
        // Iterates over a copy because editor shutdown can change dropEditors.
        for (DropsEditorMenu editor : List.copyOf(dropEditors.values())) {
            if (editor.getOwner().equals(player.getUniqueId())) editor.shutdown();
        }
        chatSessions.remove(player.getUniqueId());
        dropChatDefinitions.remove(player.getUniqueId());
        dropChatTables.remove(player.getUniqueId());
        menuInventories.remove(player.getUniqueId());
        openMenus.remove(player.getUniqueId());
        editingMob.remove(player.getUniqueId());
        equipmentDefinitions.remove(player.getUniqueId());
        equipmentConfigs.remove(player.getUniqueId());
    }

    /**
     * True only when an id is tracked and the top inventory is the tracked instance, or is a drop
     * editor owned by this player.
     */
    public boolean hasOpenMenu(Player player) {
        if (!openMenus.containsKey(player.getUniqueId())) return false;
        Inventory current = player.getOpenInventory().getTopInventory();
        return menuInventories.get(player.getUniqueId()) == current
                || (current.getHolder() instanceof DropsEditorMenu editor
                && editor.getOwner().equals(player.getUniqueId()));
    }

    /**
     * Returns the raw tracked id without the inventory check that hasOpenMenu does.
     */
    public String getOpenMenu(Player player) {
        return openMenus.get(player.getUniqueId());
    }

    /**
     * Saves the in-memory definition, which chat edits may already have saved, and closes the
     * menu. The selected mob stays recorded.
     */
    private void handleSave(Player player) {
        String mobId = editingMob.get(player.getUniqueId());
        if (mobId == null) return;
        MobDefinition def = plugin.getMobRegistry().getAny(mobId);
        if (def == null) return;
        if (!plugin.getMobRegistry().saveMob(def)) {
            Platform.get().send(player, TextUtil.parse("<red>No se pudo guardar la configuración del mob."));
            return;
        }
        plugin.getMessageManager().send(player, "editor.saved");
        player.closeInventory();
    }

    /**
     * Forgets the selection and closes the menu. Values already saved by chat edits are not
     * reverted.
     */
    private void handleCancel(Player player) {
        editingMob.remove(player.getUniqueId());
        plugin.getMessageManager().send(player, "editor.cancelled");
        player.closeInventory();
    }

    /**
     * Reloads menu files only; open inventories keep their old items until reopened.
     */
    public void reload() {
        loadAll();
    }
}
