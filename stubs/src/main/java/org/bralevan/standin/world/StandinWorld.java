// Stand-in server: the one flat world "world" (blocks, chunks, time, weather, entities and what happens to them).
package org.bralevan.standin.world;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;

import com.destroystokyo.paper.event.entity.EntityAddToWorldEvent;
import com.destroystokyo.paper.event.entity.EntityRemoveFromWorldEvent;
import com.ticxo.modelengine.api.ModelEngineAPI;
import org.bralevan.standin.StandinServer;
import org.bukkit.Chunk;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityRemoveEvent;
import org.bukkit.event.world.EntitiesLoadEvent;
import org.bukkit.event.world.EntitiesUnloadEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class StandinWorld implements World {
    static final int MIN_Y = -64, MAX_Y = 320, GROUND = 63, LOADED_RADIUS = 8;

    private final StandinServer server;
    private final UUID uid = UUID.nameUUIDFromBytes("world".getBytes(StandardCharsets.UTF_8));
    final Random random = new Random(42);
    private final Map<Long, Material> changed = new HashMap<>();
    // Entities in loaded chunks, in the order they joined; console ids; entities kept aside with their unloaded chunk.
    private final Map<UUID, StandinEntity> entities = new LinkedHashMap<>();
    private final Map<Integer, StandinEntity> byId = new HashMap<>();
    private final Set<Long> loaded = new HashSet<>();
    private final Map<Long, List<StandinEntity>> unloaded = new HashMap<>();
    private int nextId = 1;
    private long fullTime = 1000;
    private boolean storm;

    public StandinWorld(StandinServer server) {
        this.server = server;
        for (int x = -LOADED_RADIUS; x <= LOADED_RADIUS; x++) {
            for (int z = -LOADED_RADIUS; z <= LOADED_RADIUS; z++) loaded.add(key(x, z));
        }
    }

    private static long key(int cx, int cz) { return ((long) cx << 32) ^ (cz & 0xffffffffL); }

    private static long blockKey(int x, int y, int z) {
        return ((long) (x & 0x3ffffff) << 38) | ((long) (z & 0x3ffffff) << 12) | (y & 0xfff);
    }

    private boolean paperEvents() { return !server.platform().equals("spigot"); }

    private void print(String line) { server.print("[world] " + line); }

    static String at(Location l) { return num(l.getX()) + " " + num(l.getY()) + " " + num(l.getZ()); }

    static String num(double d) {
        String s = String.format(Locale.ROOT, "%.2f", d);
        return s.contains(".") ? s.replaceAll("0+$", "").replaceAll("\\.$", "") : s;
    }

    // ---- world

    @Override public String getName() { return "world"; }
    @Override public UUID getUID() { return uid; }
    @Override public Environment getEnvironment() { return Environment.NORMAL; }
    @Override public int getMinHeight() { return MIN_Y; }
    @Override public Location getSpawnLocation() { return new Location(this, 0.5, GROUND + 1, 0.5); }
    @Override public long getTime() { return fullTime % 24000; }
    /**
     * Going to an earlier time of day here winds the clock back within the current day, while
     * CraftBukkit always moves full time forward to the next moment with that time of day: from
     * full time 25000 (time 1000), setTime(500) gives 24000 + 500 = 24500 here but 48500 in
     * CraftBukkit.
     */
    @Override public void setTime(long time) { fullTime = fullTime - getTime() + Math.floorMod(time, 24000L); }
    @Override public boolean hasStorm() { return storm; }
    @Override public void setStorm(boolean storm) { this.storm = storm; }

    // ---- blocks

    Material typeAt(int x, int y, int z) {
        Material m = changed.get(blockKey(x, y, z));
        if (m != null) return m;
        if (y < MIN_Y || y >= MAX_Y) return Material.VOID_AIR;
        if (y == MIN_Y) return Material.BEDROCK;
        if (y < GROUND - 3) return Material.STONE;
        if (y < GROUND) return Material.DIRT;
        return y == GROUND ? Material.GRASS_BLOCK : Material.AIR;
    }

    void set(int x, int y, int z, Material type) { changed.put(blockKey(x, y, z), type); }

    /** The console's setblock. */
    public void setBlock(int x, int y, int z, Material type) {
        set(x, y, z, type);
        print("block " + x + " " + y + " " + z + " is now " + type);
    }

    @Override public Block getBlockAt(int x, int y, int z) { return new StandinBlock(this, x, y, z); }
    Block getBlockAt(Location l) { return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ()); }

    @Override
    public int getHighestBlockYAt(int x, int z) {
        for (int y = MAX_Y - 1; y > MIN_Y; y--) if (!typeAt(x, y, z).isAir()) return y;
        return MIN_Y;
    }

    /** The console's place: the held item's block, BlockPlaceEvent; a cancelled place is undone. */
    public boolean placeBlock(StandinPlayer player, int x, int y, int z) {
        ItemStack hand = player.getInventory().getItemInMainHand();
        if (hand == null || !hand.getType().isBlock() || hand.getType().isAir()) {
            print(player.getName() + " holds no block");
            return false;
        }
        Block block = getBlockAt(x, y, z);
        Material old = block.getType();
        set(x, y, z, hand.getType());
        BlockPlaceEvent event = new BlockPlaceEvent(block, getBlockAt(x, y - 1, z), hand.clone(), player, true, EquipmentSlot.HAND);
        server.callEvent(event);
        if (event.isCancelled() || !event.canBuild()) {
            set(x, y, z, old);
            print(player.getName() + " could not place " + hand.getType() + " at " + x + " " + y + " " + z);
            return false;
        }
        hand.setAmount(hand.getAmount() - 1);
        player.getInventory().setItemInMainHand(hand.getAmount() > 0 ? hand : null);
        print(player.getName() + " placed " + hand.getType() + " at " + x + " " + y + " " + z);
        return true;
    }

    /** The console's break: BlockBreakEvent; the block drops itself unless the event says otherwise. */
    public boolean breakBlock(StandinPlayer player, int x, int y, int z) {
        Block block = getBlockAt(x, y, z);
        Material type = block.getType();
        if (type.isAir()) {
            print("nothing to break at " + x + " " + y + " " + z);
            return false;
        }
        BlockBreakEvent event = new BlockBreakEvent(block, player);
        server.callEvent(event);
        if (event.isCancelled()) {
            print(player.getName() + " could not break " + type + " at " + x + " " + y + " " + z);
            return false;
        }
        set(x, y, z, Material.AIR);
        print(player.getName() + " broke " + type + " at " + x + " " + y + " " + z);
        Material drop = type == Material.GRASS_BLOCK ? Material.DIRT : type;
        if (event.isDropItems() && drop.isItem()) dropItemNaturally(new Location(this, x + 0.5, y + 0.5, z + 0.5), new ItemStack(drop));
        return true;
    }

    // ---- chunks

    @Override public Chunk getChunkAt(int x, int z) { return new StandinChunk(this, x, z); }
    @Override public boolean isChunkLoaded(int x, int z) { return loaded.contains(key(x, z)); }

    @Override
    public Chunk[] getLoadedChunks() {
        List<Chunk> chunks = new ArrayList<>();
        for (long k : loaded) chunks.add(getChunkAt((int) (k >> 32), (int) k));
        return chunks.toArray(new Chunk[0]);
    }

    List<StandinEntity> inChunk(int cx, int cz) {
        List<StandinEntity> list = new ArrayList<>();
        for (StandinEntity e : entities.values()) {
            if (e.location.getBlockX() >> 4 == cx && e.location.getBlockZ() >> 4 == cz) list.add(e);
        }
        return list;
    }

    /** The console's unload: the chunk's entities (not players) leave the world with their data, kept aside. */
    public void unloadChunk(int cx, int cz) {
        if (!loaded.remove(key(cx, cz))) {
            print("chunk " + cx + " " + cz + " is not loaded");
            return;
        }
        List<StandinEntity> leaving = new ArrayList<>(inChunk(cx, cz));
        leaving.removeIf(e -> e instanceof Player);
        server.callEvent(new EntitiesUnloadEvent(getChunkAt(cx, cz), new ArrayList<>(leaving)));
        for (StandinEntity e : leaving) {
            if (e.removed) continue;
            entities.remove(e.uuid);
            e.unloaded = true;
            server.callEvent(new EntityRemoveEvent(e, EntityRemoveEvent.Cause.UNLOAD));
            if (paperEvents()) server.callEvent(new EntityRemoveFromWorldEvent(e, this));
        }
        leaving.removeIf(e -> e.removed);
        unloaded.put(key(cx, cz), leaving);
        print("chunk " + cx + " " + cz + " unloaded with " + leaving.size() + " entities");
    }

    /** The console's load: the entities kept with the chunk come back. */
    public void loadChunk(int cx, int cz) {
        if (!loaded.add(key(cx, cz))) {
            print("chunk " + cx + " " + cz + " is already loaded");
            return;
        }
        List<StandinEntity> back = unloaded.getOrDefault(key(cx, cz), List.of());
        unloaded.remove(key(cx, cz));
        for (StandinEntity e : back) {
            e.unloaded = false;
            entities.put(e.uuid, e);
            if (paperEvents()) server.callEvent(new EntityAddToWorldEvent(e, this));
        }
        server.callEvent(new EntitiesLoadEvent(getChunkAt(cx, cz), new ArrayList<>(back)));
        print("chunk " + cx + " " + cz + " loaded with " + back.size() + " entities");
    }

    /** Players load the chunk they walk into. */
    void moved(StandinEntity e, Location from) {
        int cx = e.location.getBlockX() >> 4, cz = e.location.getBlockZ() >> 4;
        if (e instanceof Player && !isChunkLoaded(cx, cz)) loadChunk(cx, cz);
    }

    // ---- entities

    /** The entity with that console id (#n), while it is in the world. */
    public StandinEntity entityById(int consoleId) {
        StandinEntity e = byId.get(consoleId);
        return e != null && e.isValid() ? e : null;
    }

    @Override public Entity getEntity(UUID id) { return entities.get(id); }

    /** The entities whose box meets the box reaching x, y and z around the location. */
    List<Entity> getNearbyEntities(Location l, double x, double y, double z) {
        org.bukkit.util.BoundingBox box = new org.bukkit.util.BoundingBox(l.getX() - x, l.getY() - y, l.getZ() - z,
                l.getX() + x, l.getY() + y, l.getZ() + z);
        List<Entity> list = new ArrayList<>();
        for (StandinEntity e : entities.values()) {
            org.bukkit.util.BoundingBox b = e.getBoundingBox();
            boolean inside = b.overlaps(box) || box.contains(e.location.getX(), e.location.getY(), e.location.getZ());
            if (inside) list.add(e);
        }
        return list;
    }

    /** Makes the entity, runs the function on it, then it joins (CreatureSpawnEvent CUSTOM for living ones). */
    @Override
    public <T extends Entity> T spawn(Location location, Class<T> type, Consumer<? super T> function) {
        StandinEntity e = create(typeOf(type));
        place(e, location);
        T t = type.cast(e);
        if (function != null) function.accept(t);
        add(e, CreatureSpawnEvent.SpawnReason.CUSTOM);
        return t;
    }

    /** A creature spawn for the given reason (the console's spawn uses NATURAL); check isValid for a cancelled one. */
    public StandinEntity spawnCreature(EntityType type, Location location, CreatureSpawnEvent.SpawnReason reason) {
        StandinEntity e = create(type);
        place(e, location);
        add(e, reason);
        return e;
    }

    private void place(StandinEntity e, Location location) {
        e.world = this;
        e.location = location.clone();
        e.location.setWorld(this);
    }

    private static EntityType typeOf(Class<? extends Entity> c) {
        if (StandinEntity.class.isAssignableFrom(c) && Creatures.classOf(Creatures.typeOf(c)) == c) return Creatures.typeOf(c);
        if (c == TextDisplay.class) return EntityType.TEXT_DISPLAY;
        if (c == ExperienceOrb.class) return EntityType.EXPERIENCE_ORB;
        if (c == Fireball.class) return EntityType.FIREBALL;
        if (c == Item.class) return EntityType.ITEM;
        if (c == ArmorStand.class) return EntityType.ARMOR_STAND;
        EntityType found = null;
        for (EntityType t : EntityType.values()) {
            if (t.getEntityClass() != c) continue;
            if (found != null) throw new IllegalArgumentException("Cannot spawn an entity for " + c.getName() + " (several types share it)");
            found = t;
        }
        if (found == null || found == EntityType.PLAYER) throw new IllegalArgumentException("Cannot spawn an entity for " + c.getName());
        return found;
    }

    private static StandinEntity create(EntityType type) {
        return switch (type) {
            case PLAYER, UNKNOWN -> throw new IllegalArgumentException("Cannot spawn a " + type);
            case ARMOR_STAND -> new StandinArmorStand();
            case TEXT_DISPLAY -> new StandinTextDisplay();
            case EXPERIENCE_ORB -> new StandinOrb();
            case FIREBALL -> new StandinFireball();
            case ITEM -> new StandinItem(new ItemStack(Material.STONE));
            default -> Creatures.classOf(type) != null ? Creatures.create(type) : new StandinEntity(type);
        };
    }

    /** Living entities (but players) pass CreatureSpawnEvent first; a cancelled one never joins and is removed. */
    private void add(StandinEntity e, CreatureSpawnEvent.SpawnReason reason) {
        if (e instanceof LivingEntity living && !(e instanceof Player)) {
            CreatureSpawnEvent event = new CreatureSpawnEvent(living, reason);
            server.callEvent(event);
            if (event.isCancelled()) {
                e.removed = true;
                return;
            }
        }
        if (e.removed) return;
        join(e, e.location);
        if (e instanceof StandinOrb orb) print("dropped " + orb.getExperience() + " xp at " + at(e.location));
    }

    /** The entity enters the world (EntityAddToWorldEvent on paper and folia); non-players get the next console id. */
    void join(StandinEntity e, Location location) {
        place(e, location);
        e.added = true;
        if (!(e instanceof Player) && e.consoleId == 0) {
            e.consoleId = nextId++;
            byId.put(e.consoleId, e);
        }
        entities.put(e.uuid, e);
        if (paperEvents()) server.callEvent(new EntityAddToWorldEvent(e, this));
        if (e instanceof Player) moved(e, location);
    }

    /** The entity leaves for good: EntityRemoveEvent with the cause (and EntityRemoveFromWorldEvent on paper and folia). */
    void remove(StandinEntity e, EntityRemoveEvent.Cause cause) {
        if (e.removed) return;
        e.removed = true;
        if (e.vehicle != null) e.vehicle.removePassenger(e);
        for (StandinEntity p : new ArrayList<>(e.passengers)) e.removePassenger(p);
        if (!e.added || e.unloaded) {
            unloaded.values().forEach(list -> list.remove(e));
            return;
        }
        entities.remove(e.uuid);
        byId.remove(e.consoleId);
        server.callEvent(new EntityRemoveEvent(e, cause));
        if (paperEvents()) server.callEvent(new EntityRemoveFromWorldEvent(e, this));
    }

    /** The console's quit: a player leaves the world. */
    void leave(StandinPlayer player) {
        remove(player, EntityRemoveEvent.Cause.PLAYER_QUIT);
    }

    // ---- what happens in the world

    Item dropItem(Location location, ItemStack item) {
        StandinItem dropped = new StandinItem(item);
        join(dropped, location);
        print("dropped " + item.getAmount() + " x " + item.getType() + " at " + at(location) + name(item));
        return dropped;
    }

    private static String name(ItemStack item) {
        if (!item.hasItemMeta() || !item.getItemMeta().hasDisplayName()) return "";
        return " \"" + StandinServer.plain(item.getItemMeta().displayName()) + "\"";
    }

    /**
     * The item lands exactly at the location with no velocity, unlike Bukkit's dropItemNaturally,
     * which shifts it by a small random offset before dropping it.
     */
    @Override public Item dropItemNaturally(Location location, ItemStack item) { return dropItem(location, item); }

    void spawnOrb(Location location, int exp) {
        spawn(location, ExperienceOrb.class, orb -> orb.setExperience(exp));
    }

    /**
     * This only prints a line and ignores volume and pitch, unlike Bukkit, which sends the sound
     * to the players within hearing range.
     */
    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        print("sound " + sound + " at " + at(location));
    }

    private void spawnParticle(Particle particle, Location location, int count) {
        print("particle " + particle + " x" + count + " at " + at(location));
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count, double dx, double dy, double dz) {
        spawnParticle(particle, location, count);
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count, double dx, double dy, double dz, double extra) {
        spawnParticle(particle, location, count);
    }

    /** Particles that need data refuse to spawn without data of the right kind, as in Bukkit. */
    @Override
    public <T> void spawnParticle(Particle particle, Location location, int count, double dx, double dy, double dz, T data) {
        Class<?> needed = particle.getDataType();
        if (needed != Void.class && (data == null || !needed.isInstance(data))) {
            throw new IllegalArgumentException("Particle " + particle + " needs data of " + needed.getSimpleName());
        }
        spawnParticle(particle, location, count);
    }

    /** The bolt hits the living entities within 3 blocks for 5 damage when it ticks (the next tick), then goes. */
    @Override
    public Entity strikeLightning(Location location) {
        print("lightning at " + at(location));
        StandinEntity bolt = new StandinEntity(EntityType.LIGHTNING_BOLT);
        place(bolt, location);
        // The bolt only deals the 5 damage; no fire is placed and no entity is set alight, unlike
        // a Bukkit strike, which also ignites the ground and the entities it hits.
        server.scheduler().runLater(() -> {
            for (Entity e : getNearbyEntities(location, 3, 3, 3)) {
                if (e instanceof StandinLiving living && living.isValid()) living.damage(5, null, EntityDamageEvent.DamageCause.LIGHTNING);
            }
            bolt.remove();
        }, 1);
        return bolt;
    }

    @Override
    public boolean createExplosion(Location location, float power, boolean setFire, boolean breakBlocks) {
        return createExplosion(location, power, setFire, breakBlocks, null);
    }

    /**
     * EntityExplodeEvent when something exploded, else BlockExplodeEvent; the blocks left in the list break
     * (when breakBlocks) and living entities within twice the power take vanilla-like damage.
     */
    boolean createExplosion(Location location, float power, boolean setFire, boolean breakBlocks, Entity source) {
        // When setFire is true, this method places no fire and only adds "with fire" to the
        // printed line, unlike Bukkit, which lights fires around the blast.
        List<Block> blocks = breakBlocks ? blocksAround(location, power) : new ArrayList<>();
        List<Block> toBreak;
        if (source != null) {
            EntityExplodeEvent event = new EntityExplodeEvent(source, location.clone(), blocks, 1f / Math.max(power, 1));
            server.callEvent(event);
            if (event.isCancelled()) {
                print("explosion at " + at(location) + " cancelled");
                return false;
            }
            toBreak = event.blockList();
        } else {
            BlockExplodeEvent event = new BlockExplodeEvent(getBlockAt(location), blocks, 1f / Math.max(power, 1));
            server.callEvent(event);
            if (event.isCancelled()) {
                print("explosion at " + at(location) + " cancelled");
                return false;
            }
            toBreak = event.blockList();
        }
        print("explosion at " + at(location) + " power " + num(power) + (setFire ? " with fire" : "")
                + (breakBlocks ? ", " + toBreak.size() + " blocks broken" : ""));
        for (Block b : new ArrayList<>(toBreak)) set(b.getX(), b.getY(), b.getZ(), Material.AIR);
        double reach = power * 2;
        EntityDamageEvent.DamageCause cause = source != null ? EntityDamageEvent.DamageCause.ENTITY_EXPLOSION
                : EntityDamageEvent.DamageCause.BLOCK_EXPLOSION;
        for (Entity e : getNearbyEntities(location, reach, reach, reach)) {
            if (!(e instanceof StandinLiving living) || e == source) continue;
            double distance = e.getLocation().distance(location);
            if (distance > reach) continue;
            // This is the vanilla damage formula with exposure fixed at 1, so blocks between the
            // blast and the entity never shield it, and no knockback is given; for example, power
            // 4 gives a reach of 8, and an entity 4 blocks away has impact 0.5 and takes (0.25 +
            // 0.5) / 2 × 7 × 8 + 1 = 22.
            double impact = 1 - distance / reach;
            living.damage((impact * impact + impact) / 2 * 7 * reach + 1, source, cause);
        }
        return true;
    }

    /**
     * This takes every non-air block in a sphere of the given radius except bedrock, ignoring
     * blast resistance, whereas vanilla casts rays whose strength each block's resistance wears
     * down.
     */
    private List<Block> blocksAround(Location center, float radius) {
        List<Block> list = new ArrayList<>();
        int r = (int) Math.ceil(radius);
        for (int x = -r; x <= r; x++) {
            for (int y = -r; y <= r; y++) {
                for (int z = -r; z <= r; z++) {
                    Block b = getBlockAt(center.getBlockX() + x, center.getBlockY() + y, center.getBlockZ() + z);
                    if (x * x + y * y + z * z <= radius * radius && !b.getType().isAir() && b.getType() != Material.BEDROCK) list.add(b);
                }
            }
        }
        return list;
    }

    /** The console's explode: primed TNT goes off there (EntityExplodeEvent). */
    public void explode(Location location, float radius) {
        StandinEntity tnt = new StandinEntity(EntityType.TNT);
        place(tnt, location);
        createExplosion(location, radius, false, true, tnt);
    }

    /** The first entity (passing the filter) or solid block along the ray. */
    @Override
    public RayTraceResult rayTrace(Location start, Vector direction, double maxDistance, FluidCollisionMode fluidCollisionMode,
                                   boolean ignorePassableBlocks, double raySize, Predicate<? super Entity> filter) {
        // fluidCollisionMode is ignored: with ignorePassableBlocks false, any non-air block, water
        // and lava included, stops the ray, and with it true, only solid blocks do, whatever mode
        // Bukkit would apply.
        Vector step = direction.clone().normalize().multiply(0.05);
        Vector point = start.toVector();
        // The ray is sampled every 0.05 blocks, so the hit point reported is the first sample
        // inside a box or block rather than the exact surface, and a corner thinner than a step
        // can be missed.
        for (double travelled = 0; travelled <= maxDistance; travelled += 0.05, point.add(step)) {
            for (StandinEntity e : entities.values()) {
                if ((filter == null || filter.test(e)) && e.getBoundingBox().expand(raySize).contains(point)) {
                    return new RayTraceResult(point, e);
                }
            }
            Block block = getBlockAt(point.getBlockX(), point.getBlockY(), point.getBlockZ());
            if (block.getType().isSolid() || (!ignorePassableBlocks && !block.getType().isAir())) {
                // The hit block face is always null here, unlike Bukkit, which reports the face
                // the ray entered through.
                return new RayTraceResult(point, block, null);
            }
        }
        return null;
    }

    // ---- the tick and the console's view

    /** Per-tick upkeep: time passes, potion effects run out, fireballs fly. No AI. */
    public void tick() {
        fullTime++;
        long now = server.currentTick();
        for (StandinEntity e : new ArrayList<>(entities.values())) {
            if (e instanceof StandinLiving living) living.tick(now);
            else if (e instanceof StandinFireball fireball) fireball.tick();
        }
    }

    /** One line per entity (players and unloaded entities included); text displays riding a mob show on its line. */
    public List<String> describeEntities() {
        List<String> lines = new ArrayList<>();
        for (StandinEntity e : entities.values()) {
            if (e instanceof StandinTextDisplay && e.vehicle != null) continue;
            lines.add(describe(e));
        }
        for (List<StandinEntity> list : unloaded.values()) {
            for (StandinEntity e : list) if (!(e instanceof StandinTextDisplay && e.vehicle != null)) lines.add(describe(e) + " (chunk unloaded)");
        }
        if (lines.isEmpty()) lines.add("[entities] none");
        return lines;
    }

    private String describe(StandinEntity e) {
        StringBuilder sb = new StringBuilder("[entities] ").append(e.label()).append(' ').append(e.type).append(" at ").append(at(e.location));
        if (e instanceof StandinLiving l) {
            sb.append(" health ").append(num(l.getHealth())).append('/').append(num(l.maxHealth()));
        }
        if (e.customName != null) {
            sb.append(" name \"").append(StandinServer.plain(e.customName)).append('"').append(e.customNameVisible ? " (shown)" : "");
        }
        if (e instanceof StandinTextDisplay td) sb.append(" text \"").append(td.plainText()).append('"');
        if (e instanceof StandinItem item) sb.append(" item ").append(item.getItemStack().getAmount()).append(" x ").append(item.getItemStack().getType());
        if (e instanceof StandinOrb orb) sb.append(" xp ").append(orb.getExperience());
        for (StandinEntity p : e.passengers) {
            sb.append(" tag ").append(p.label());
            if (p instanceof StandinTextDisplay td) sb.append(" \"").append(td.plainText()).append('"');
        }
        if (e.vehicle != null) sb.append(" riding ").append(e.vehicle.label());
        if (e instanceof StandinLiving l && !(e instanceof Player)) {
            StringBuilder eq = new StringBuilder();
            for (EquipmentSlot slot : StandinEquipment.SLOTS) {
                ItemStack item = l.equipment.getItem(slot);
                if (item != null) eq.append(eq.length() == 0 ? "" : ",").append(slot).append('=').append(item.getType()).append(name(item));
            }
            if (eq.length() > 0) sb.append(" equipment ").append(eq);
        }
        if (e instanceof StandinLiving l && !l.effects.isEmpty()) {
            StringBuilder fx = new StringBuilder();
            for (PotionEffect p : l.effects.values()) {
                long left = l.effectEnds.get(p.getType()) - server.currentTick();
                fx.append(fx.length() == 0 ? "" : ",").append(p.getType()).append(' ').append(p.getAmplifier() + 1).append(" (").append(left).append("t)");
            }
            sb.append(" effects ").append(fx);
        }
        if (e instanceof Mob m && m.getTarget() != null) sb.append(" target ").append(((StandinEntity) m.getTarget()).label());
        if (!e.velocity.isZero()) sb.append(" velocity ").append(num(e.velocity.getX())).append(' ')
                .append(num(e.velocity.getY())).append(' ').append(num(e.velocity.getZ()));
        String model = ModelEngineAPI.describe(e);
        if (model != null) sb.append(" model ").append(model);
        if (!e.data.isEmpty()) {
            List<String> keys = new ArrayList<>();
            e.data.getKeys().forEach(k -> keys.add(k.toString()));
            sb.append(" data ").append(String.join(",", keys));
        }
        return sb.toString();
    }
}
