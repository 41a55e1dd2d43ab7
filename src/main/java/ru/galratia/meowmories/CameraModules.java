/*
 * Stores camera modules as boolean flags in a nested compound under the item's custom data, and
 * derives camera stats from the type plus those flags. Module bonuses apply only to MODULAR
 * cameras; other types always get their base values. Each change through set also rewrites the
 * camera's lore to show which slots are filled.
 */
package ru.galratia.meowmories;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;

public final class CameraModules {
	private static final String KEY = "meowmories_modules";

	private CameraModules() {
	}

	public static boolean telephoto(ItemStack stack) {
		return has(stack, "telephoto");
	}

	public static boolean focus(ItemStack stack) {
		return has(stack, "focus");
	}

	private static boolean has(ItemStack stack, String module) {
		// A missing custom data component, modules compound or flag all read as false.
		CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
		return tag.getCompoundOrEmpty(KEY).getBooleanOr(module, false);
	}

	public static void set(ItemStack stack, String module, boolean enabled) {
		// Edits a copy of the tag and writes it back as a new component; the module compound is
		// put back under the key after the change.
		CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
		CompoundTag modules = tag.getCompoundOrEmpty(KEY);
		modules.putBoolean(module, enabled);
		tag.put(KEY, modules);
		stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
		// The lore is replaced with the modular camera lines; the telephoto and focus lines read
		// the tag just written.
		stack.set(DataComponents.LORE, new ItemLore(List.of(
				Component.translatable("tooltip.meowmories.modular_camera"),
				Component.translatable("tooltip.meowmories.camera_use"),
				Component.translatable("tooltip.meowmories.camera_gift"),
				Component.translatable("tooltip.meowmories.modular_controls"),
				Component.translatable(telephoto(stack) ? "tooltip.meowmories.telephoto_installed" : "tooltip.meowmories.telephoto_empty"),
				Component.translatable(focus(stack) ? "tooltip.meowmories.focus_installed" : "tooltip.meowmories.focus_empty")
		)));
	}

	/**
	 * Returns an empty string for any item that is not a module, which configure uses to tell
	 * modules apart.
	 */
	public static String slot(Item item) {
		if (item == ModItems.TELEPHOTO_MODULE)
			return "telephoto";
		if (item == ModItems.FOCUS_MODULE)
			return "focus";
		return "";
	}

	public static double range(CameraType type, ItemStack stack) {
		return type.range + (type == CameraType.MODULAR && telephoto(stack) ? 3 : 0);
	}

	public static double facingThreshold(CameraType type, ItemStack stack) {
		// Focus lowers MODULAR's threshold from 0.35 to 0.25.
		return type.facingThreshold - (type == CameraType.MODULAR && focus(stack) ? 0.10D : 0);
	}

	/**
	 * Focus shortens MODULAR's cooldown from 22 to 18 ticks.
	 */
	public static int cooldown(CameraType type, ItemStack stack) {
		return type.cooldownTicks - (type == CameraType.MODULAR && focus(stack) ? 4 : 0);
	}

	public static double maxZoom(CameraType type, ItemStack stack) {
		double base = switch (type) {
			case COMPACT -> 2;
			case FILM -> 4;
			case PROFESSIONAL -> 7;
			case MODULAR -> 10;
		};
		// MODULAR starts at 10 and reaches 12 with telephoto.
		return base + (type == CameraType.MODULAR && telephoto(stack) ? 2 : 0);
	}
}
