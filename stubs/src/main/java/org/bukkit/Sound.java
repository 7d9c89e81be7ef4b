// Stand-in for the Bukkit API: Sound, for the AxoMobs stand-in server.
package org.bukkit;

/**
 * Only these constants exist, each keyed in the minecraft namespace by its dotted id; Bukkit
 * covers every vanilla sound, so a sound missing from this list cannot be named here.
 */
public enum Sound implements Keyed {
    ENTITY_ZOMBIE_AMBIENT("entity.zombie.ambient"), ENTITY_ZOMBIE_HURT("entity.zombie.hurt"), ENTITY_ZOMBIE_DEATH("entity.zombie.death"), ENTITY_SKELETON_AMBIENT("entity.skeleton.ambient"),
    ENTITY_SKELETON_SHOOT("entity.skeleton.shoot"), ENTITY_CREEPER_PRIMED("entity.creeper.primed"), ENTITY_SPIDER_AMBIENT("entity.spider.ambient"), ENTITY_ENDERMAN_TELEPORT("entity.enderman.teleport"),
    ENTITY_ENDERMAN_SCREAM("entity.enderman.scream"), ENTITY_WITCH_AMBIENT("entity.witch.ambient"), ENTITY_BLAZE_SHOOT("entity.blaze.shoot"), ENTITY_BLAZE_AMBIENT("entity.blaze.ambient"),
    ENTITY_GHAST_SHOOT("entity.ghast.shoot"), ENTITY_GHAST_SCREAM("entity.ghast.scream"), ENTITY_WITHER_SPAWN("entity.wither.spawn"), ENTITY_WITHER_AMBIENT("entity.wither.ambient"),
    ENTITY_WITHER_SHOOT("entity.wither.shoot"), ENTITY_WITHER_DEATH("entity.wither.death"), ENTITY_WITHER_HURT("entity.wither.hurt"), ENTITY_WITHER_SKELETON_AMBIENT("entity.wither_skeleton.ambient"),
    ENTITY_ENDER_DRAGON_GROWL("entity.ender_dragon.growl"), ENTITY_ENDER_DRAGON_DEATH("entity.ender_dragon.death"), ENTITY_ENDER_DRAGON_FLAP("entity.ender_dragon.flap"), ENTITY_WARDEN_ROAR("entity.warden.roar"),
    ENTITY_WARDEN_SONIC_BOOM("entity.warden.sonic_boom"), ENTITY_RAVAGER_ROAR("entity.ravager.roar"), ENTITY_EVOKER_CAST_SPELL("entity.evoker.cast_spell"), ENTITY_EVOKER_PREPARE_SUMMON("entity.evoker.prepare_summon"),
    ENTITY_ILLUSIONER_CAST_SPELL("entity.illusioner.cast_spell"), ENTITY_ELDER_GUARDIAN_CURSE("entity.elder_guardian.curse"), ENTITY_IRON_GOLEM_ATTACK("entity.iron_golem.attack"), ENTITY_SLIME_SQUISH("entity.slime.squish"),
    ENTITY_PHANTOM_SWOOP("entity.phantom.swoop"), ENTITY_VEX_CHARGE("entity.vex.charge"), ENTITY_PIGLIN_BRUTE_ANGRY("entity.piglin_brute.angry"), ENTITY_GENERIC_EXPLODE("entity.generic.explode"),
    ENTITY_GENERIC_HURT("entity.generic.hurt"), ENTITY_GENERIC_DEATH("entity.generic.death"), ENTITY_LIGHTNING_BOLT_THUNDER("entity.lightning_bolt.thunder"), ENTITY_LIGHTNING_BOLT_IMPACT("entity.lightning_bolt.impact"),
    ENTITY_PLAYER_LEVELUP("entity.player.levelup"), ENTITY_PLAYER_HURT("entity.player.hurt"), ENTITY_PLAYER_ATTACK_STRONG("entity.player.attack.strong"), ENTITY_PLAYER_TELEPORT("entity.player.teleport"),
    ENTITY_EXPERIENCE_ORB_PICKUP("entity.experience_orb.pickup"), ENTITY_ITEM_PICKUP("entity.item.pickup"), ENTITY_ARROW_SHOOT("entity.arrow.shoot"), ENTITY_FIREWORK_ROCKET_LAUNCH("entity.firework_rocket.launch"),
    ENTITY_FIREWORK_ROCKET_BLAST("entity.firework_rocket.blast"), ENTITY_TNT_PRIMED("entity.tnt.primed"), ENTITY_FOX_TELEPORT("entity.fox.teleport"), ENTITY_VILLAGER_YES("entity.villager.yes"),
    ENTITY_VILLAGER_NO("entity.villager.no"), ENTITY_VILLAGER_TRADE("entity.villager.trade"), ENTITY_ZOMBIE_VILLAGER_CURE("entity.zombie_villager.cure"), BLOCK_NOTE_BLOCK_PLING("block.note_block.pling"),
    BLOCK_NOTE_BLOCK_BELL("block.note_block.bell"), BLOCK_NOTE_BLOCK_HARP("block.note_block.harp"), BLOCK_NOTE_BLOCK_BASS("block.note_block.bass"), BLOCK_NOTE_BLOCK_CHIME("block.note_block.chime"),
    BLOCK_NOTE_BLOCK_XYLOPHONE("block.note_block.xylophone"), BLOCK_ANVIL_LAND("block.anvil.land"), BLOCK_ANVIL_USE("block.anvil.use"), BLOCK_CHEST_OPEN("block.chest.open"),
    BLOCK_CHEST_CLOSE("block.chest.close"), BLOCK_BEACON_ACTIVATE("block.beacon.activate"), BLOCK_BEACON_DEACTIVATE("block.beacon.deactivate"), BLOCK_BEACON_POWER_SELECT("block.beacon.power_select"),
    BLOCK_PORTAL_TRIGGER("block.portal.trigger"), BLOCK_END_PORTAL_SPAWN("block.end_portal.spawn"), BLOCK_ENCHANTMENT_TABLE_USE("block.enchantment_table.use"), BLOCK_BELL_USE("block.bell.use"),
    BLOCK_LEVER_CLICK("block.lever.click"), BLOCK_STONE_BUTTON_CLICK_ON("block.stone_button.click_on"), BLOCK_STONE_BREAK("block.stone.break"), BLOCK_STONE_PLACE("block.stone.place"),
    BLOCK_GLASS_BREAK("block.glass.break"), BLOCK_FIRE_EXTINGUISH("block.fire.extinguish"), BLOCK_RESPAWN_ANCHOR_CHARGE("block.respawn_anchor.charge"), BLOCK_TRIAL_SPAWNER_SPAWN_MOB("block.trial_spawner.spawn_mob"),
    BLOCK_SPAWNER_BREAK("block.spawner.break"), BLOCK_AMETHYST_BLOCK_CHIME("block.amethyst_block.chime"), BLOCK_SCULK_SHRIEKER_SHRIEK("block.sculk_shrieker.shriek"), ITEM_TOTEM_USE("item.totem.use"),
    ITEM_TRIDENT_THUNDER("item.trident.thunder"), ITEM_ARMOR_EQUIP_IRON("item.armor.equip_iron"), ITEM_SHIELD_BLOCK("item.shield.block"), ITEM_BOOK_PAGE_TURN("item.book.page_turn"),
    ITEM_FIRECHARGE_USE("item.firecharge.use"), UI_BUTTON_CLICK("ui.button.click"), UI_TOAST_CHALLENGE_COMPLETE("ui.toast.challenge_complete"), UI_TOAST_IN("ui.toast.in"),
    UI_TOAST_OUT("ui.toast.out"), AMBIENT_CAVE("ambient.cave"), EVENT_RAID_HORN("event.raid.horn"), MUSIC_DRAGON("music.dragon");

    private final NamespacedKey key;

    Sound(String key) {
        this.key = NamespacedKey.minecraft(key);
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }
}
