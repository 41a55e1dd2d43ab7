/*
 * Crafting recipe that copies a photo: one cat photo with an image plus exactly one map gives a
 * one-item copy of that photo. The original comes back as a remaining item, so only the map is
 * used up. photoSlot does the matching, and matches, assemble and getRemainingItems all call it.
 */
package ru.galratia.meowmories;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.NonNullList;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

public final class CopyPhotoRecipe extends CustomRecipe {
	private static final CopyPhotoRecipe INSTANCE = new CopyPhotoRecipe();
	/**
	 * The recipe holds no data, so both codecs always give the single shared instance.
	 */
	public static final RecipeSerializer<CopyPhotoRecipe> SERIALIZER = new RecipeSerializer<>(MapCodec.unit(INSTANCE), StreamCodec.unit(INSTANCE));

	public static void initialize() {
		Registry.register(BuiltInRegistries.RECIPE_SERIALIZER, Meowmories.id("copy_photo"), SERIALIZER);
	}

	private static int photoSlot(CraftingInput input) {
		int photo = -1;
		int maps = 0;
		for (int slot = 0; slot < input.size(); slot++) {
			ItemStack stack = input.getItem(slot);
			if (stack.isEmpty()) {
				continue;
			} else if (stack.is(ModItems.CAT_PHOTO) && PhotoImages.hasImage(stack) && photo == -1) {
				photo = slot;
			} else if (stack.is(Items.MAP)) {
				maps++;
			} else {
				return -1;
			}
		}
		// A photo with zero or two maps gives -1.
		return maps == 1 ? photo : -1;
	}

	@Override
	public boolean matches(CraftingInput input, Level level) {
		return photoSlot(input) >= 0;
	}

	@Override
	public ItemStack assemble(CraftingInput input) {
		int slot = photoSlot(input);
		// The copy keeps the photo's components at a count of 1.
		return slot < 0 ? ItemStack.EMPTY : input.getItem(slot).copyWithCount(1);
	}

	@Override
	public NonNullList<ItemStack> getRemainingItems(CraftingInput input) {
		NonNullList<ItemStack> remaining = NonNullList.withSize(input.size(), ItemStack.EMPTY);
		int slot = photoSlot(input);
		if (slot >= 0)
			remaining.set(slot, input.getItem(slot).copyWithCount(1));
		return remaining;
	}

	@Override
	public RecipeSerializer<CopyPhotoRecipe> getSerializer() {
		return SERIALIZER;
	}
}
