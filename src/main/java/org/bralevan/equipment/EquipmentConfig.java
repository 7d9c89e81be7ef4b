/*
 * Immutable holder for six equipment slots, each with an optional saved item and an optional
 * provider source and id. fromConfig reads every slot through parseSlot, and EquipmentApplier
 * reads the getters to choose per slot between the saved item and the provider. Items are stored
 * as given; EquipmentApplier clones them when applying.
 */
package org.bralevan.equipment;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;

public class EquipmentConfig {
	
	/**
	 * A slot's item, source and id are read together by EquipmentApplier; a source without an id
	 * is ignored there.
	 */
	private final ItemStack helmet;
	private final ItemStack chestplate;
	private final ItemStack leggings;
	private final ItemStack boots;
	private final ItemStack mainHand;
	private final ItemStack offHand;
	private final String helmetSource;
	private final String chestplateSource;
	private final String leggingsSource;
	private final String bootsSource;
	private final String mainHandSource;
	private final String offHandSource;
	private final String helmetId;
	private final String chestplateId;
	private final String leggingsId;
	private final String bootsId;
	private final String mainHandId;
	private final String offHandId;
	
	public EquipmentConfig(ItemStack helmet, ItemStack chestplate, ItemStack leggings, ItemStack boots, ItemStack mainHand, ItemStack offHand) {
		// Items only, with every provider reference null.
		this(helmet, chestplate, leggings, boots, mainHand, offHand, null, null, null, null, null, null, null, null, null, null, null, null);
	}
	
	public EquipmentConfig(ItemStack helmet, ItemStack chestplate, ItemStack leggings, ItemStack boots, ItemStack mainHand, ItemStack offHand,
			String helmetSource, String chestplateSource, String leggingsSource, String bootsSource, String mainHandSource, String offHandSource,
			String helmetId, String chestplateId, String leggingsId, String bootsId, String mainHandId, String offHandId) {
		this.helmet = helmet;
		this.chestplate = chestplate;
		this.leggings = leggings;
		this.boots = boots;
		this.mainHand = mainHand;
		this.offHand = offHand;
		this.helmetSource = helmetSource;
		this.chestplateSource = chestplateSource;
		this.leggingsSource = leggingsSource;
		this.bootsSource = bootsSource;
		this.mainHandSource = mainHandSource;
		this.offHandSource = offHandSource;
		this.helmetId = helmetId;
		this.chestplateId = chestplateId;
		this.leggingsId = leggingsId;
		this.bootsId = bootsId;
		this.mainHandId = mainHandId;
		this.offHandId = offHandId;
	}
	
	public ItemStack getHelmet() { return helmet; }
	public ItemStack getChestplate() { return chestplate; }
	public ItemStack getLeggings() { return leggings; }
	public ItemStack getBoots() { return boots; }
	public ItemStack getMainHand() { return mainHand; }
	public ItemStack getOffHand() { return offHand; }
	public String getHelmetSource() { return helmetSource; }
	public String getChestplateSource() { return chestplateSource; }
	public String getLeggingsSource() { return leggingsSource; }
	public String getBootsSource() { return bootsSource; }
	public String getMainHandSource() { return mainHandSource; }
	public String getOffHandSource() { return offHandSource; }
	public String getHelmetId() { return helmetId; }
	public String getChestplateId() { return chestplateId; }
	public String getLeggingsId() { return leggingsId; }
	public String getBootsId() { return bootsId; }
	public String getMainHandId() { return mainHandId; }
	public String getOffHandId() { return offHandId; }
	
	/**
	 * A null section gives all slots empty, so applying it clears every slot.
	 */
	public static EquipmentConfig fromConfig(ConfigurationSection section) {
		if (section == null) return new EquipmentConfig(null, null, null, null, null, null);
		ParsedSlot helmet = parseSlot(section, "helmet");
		ParsedSlot chestplate = parseSlot(section, "chestplate");
		ParsedSlot leggings = parseSlot(section, "leggings");
		ParsedSlot boots = parseSlot(section, "boots");
		// The hyphenated key wins when present; otherwise the underscore key is read, and with
		// neither the slot is empty.
		ParsedSlot mainHand = parseSlot(section, section.contains("main-hand") ? "main-hand" : "main_hand");
		ParsedSlot offHand = parseSlot(section, section.contains("off-hand") ? "off-hand" : "off_hand");
		return new EquipmentConfig(helmet.item(), chestplate.item(), leggings.item(), boots.item(),
				mainHand.item(), offHand.item(), helmet.source(), chestplate.source(), leggings.source(),
				boots.source(), mainHand.source(), offHand.source(), helmet.id(), chestplate.id(), leggings.id(),
				boots.id(), mainHand.id(), offHand.id());
	}

	private static ParsedSlot parseSlot(ConfigurationSection parent, String path) {
		ConfigurationSection section = parent.getConfigurationSection(path);
		// A plain value such as a material name, a base64 string or a serialized ItemStack is read
		// by ItemSerializer with no provider reference.
		if (section == null && parent.contains(path)) return new ParsedSlot(ItemSerializer.deserialize(parent, path), null, null);
		if (section == null) return new ParsedSlot(null, null, null);
		String source = section.getString("source", section.getString("provider", null));
		String id = section.getString("id", null);
		ItemStack item = null;
		// Base64 wins and discards any provider reference, so such a slot always uses the saved
		// item; base64 that fails to decode throws.
		if (section.contains("base64")) {
			item = ItemSerializer.deserialize(section);
			source = null;
			id = null;
		} else if (section.contains("material")) {
			item = ItemSerializer.fromMaterial(section.getString("material"));
		} else if (source == null) {
			item = ItemSerializer.deserialize(section);
		}
		return new ParsedSlot(item, source, id);
	}

	/**
	 * One slot's parse result, used only inside fromConfig.
	 */
	private record ParsedSlot(ItemStack item, String source, String id) {}
}
