/*
 * Drives AxoMobsAPI by reflection the way another plug-in would: reading definitions, spawning
 * mobs with and without a level, querying tracked entities and registering an item provider. The
 * `api` helper picks a static method by name and argument count. Each call therefore chooses its
 * overload only by how many arguments it passes.
 */
package org.bralevan.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.Map;
import java.util.Optional;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.junit.jupiter.api.Test;

class ApiTest extends JobTest {

    @Test
    void otherPluginsReadSpawnAndExtendThroughTheApi() throws Exception {
        start("paper");
        run("join Steve");
        assertSame(server.plugin(), api("getPlugin"));
        // The bundled definitions are infernal_zombie, elite_skeleton and undead_king; an unknown
        // id gives null both for lookup and for spawning.
        assertEquals(3, ((Map<?, ?>) api("getAllMobs")).size());
        Object def = api("getMob", "undead_king");
        assertEquals(true, def.getClass().getMethod("isBoss").invoke(def));
        assertNull(api("getMob", "t18_nothing"));

        Object mob = api("spawnMob", "infernal_zombie", new Location(server.world(), 5.5, 64, 5.5), 3);
        // With no level argument, the two-argument spawn overload is the one invoked.
        Object other = api("spawnMob", "elite_skeleton", new Location(server.world(), -5.5, 64, 5.5));
        assertNull(api("spawnMob", "t18_nothing", new Location(server.world(), 0, 64, 0), 2));
        run("tick 2");
        // Level 3 scales the base health of 40 to 40 × 1.12² ≈ 50.18.
        has(entity(1), "ZOMBIE at 5.5 64 5.5 health 50.18/50.18", "LVL3 -> Zombi Infernal");
        has(run("entities"), "SKELETON at -5.5 64 5.5");

        Entity zombie = server.world().entityById(1), steve = server.getPlayer("Steve");
        assertTrue((Boolean) api("isAxoMob", zombie));
        assertEquals(false, api("isAxoMob", steve));
        assertEquals("infernal_zombie", api("getMobId", zombie));
        assertEquals(3, api("getMobLevel", zombie));
        assertSame(mob, api("getMobInstance", zombie));
        assertTrue(((Collection<?>) api("getActiveMobs")).contains(other));
        assertEquals(2, api("getActiveMobCount"));

        Class<?> type = pluginClass("org.bralevan.api.provider.ItemProvider");
        // The proxy answers only getName; every other interface method returns null.
        Object provider = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (p, m, a) -> m.getName().equals("getName") ? "t18" : null);
        api("registerItemProvider", provider);
        // The provider was registered under "t18" and is still found by "T18", so the lookup
        // ignores case.
        assertEquals(Optional.of(provider), api("getItemProvider", "T18"));
        api("unregisterItemProvider", "t18");
        assertEquals(Optional.empty(), api("getItemProvider", "t18"));
    }
}
