/*
 * Crafting recipe that develops a negative: one developable stack, one paper and one plain water
 * bottle give PhotoData.develop's result. negativeSlot does the matching for all three recipe
 * methods, and the water bottle comes back as an empty glass bottle.
 */
package ru.galratia.meowmories;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.NonNullList;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

public final class DevelopPhotoRecipe extends CustomRecipe {
	private static final DevelopPhotoRecipe INSTANCE = new DevelopPhotoRecipe();
	public static final RecipeSerializer<DevelopPhotoRecipe> SERIALIZER = new RecipeSerializer<>(MapCodec.unit(INSTANCE), StreamCodec.unit(INSTANCE));

	public static void initialize() {
		Registry.register(BuiltInRegistries.RECIPE_SERIALIZER, Meowmories.id("develop_photo"), SERIALIZER);
	}

	/**
	 * Only a plain drinkable potion counts: splash or lingering water, or water with custom
	 * effects, is rejected.
	 */
	public static boolean isWater(ItemStack stack) {
		PotionContents contents = stack.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY);
		return stack.is(Items.POTION) && contents.is(Potions.WATER) && contents.customEffects().isEmpty();
	}

	private static int negativeSlot(CraftingInput input) {
		int negative = -1;
		int papers = 0;
		int water = 0;
		for (int slot = 0; slot < input.size(); slot++) {
			ItemStack stack = input.getItem(slot);
			if (stack.isEmpty()) {
				continue;
			} else if (PhotoData.canDevelop(stack)) {
				if (negative != -1)
					return -1;
				negative = slot;
			} else if (stack.is(Items.PAPER)) {
				papers++;
			} else if (isWater(stack)) {
				water++;
			} else {
				return -1;
			}
		}
		// Two papers, two water bottles or a missing negative give -1; any other item has already
		// rejected the grid.
		return papers == 1 && water == 1 ? negative : -1;
	}

	@Override
	public boolean matches(CraftingInput input, Level level) {
		return negativeSlot(input) >= 0;
	}

	@Override
	public ItemStack assemble(CraftingInput input) {
		int slot = negativeSlot(input);
		return slot < 0 ? ItemStack.EMPTY : PhotoData.develop(input.getItem(slot));
	}

	@Override
	public NonNullList<ItemStack> getRemainingItems(CraftingInput input) {
		NonNullList<ItemStack> remaining = NonNullList.withSize(input.size(), ItemStack.EMPTY);
		if (negativeSlot(input) < 0)
			return remaining;
		// Matching allows exactly one water bottle, so this leaves one glass bottle in that slot.
		for (int slot = 0; slot < input.size(); slot++)
			if (isWater(input.getItem(slot)))
				remaining.set(slot, new ItemStack(Items.GLASS_BOTTLE));
		return remaining;
	}

	@Override
	public RecipeSerializer<DevelopPhotoRecipe> getSerializer() {
		return SERIALIZER;
	}
}
