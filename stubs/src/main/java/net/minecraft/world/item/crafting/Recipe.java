// Stand-in for Minecraft's crafting Recipe.
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface Recipe {
    boolean matches(CraftingInput input, Level level);

    ItemStack assemble(CraftingInput input);

    default NonNullList<ItemStack> getRemainingItems(CraftingInput input) {
        // Every slot empties here; Minecraft leaves crafting remainders such as buckets.
        return NonNullList.withSize(input.size(), ItemStack.EMPTY);
    }

    RecipeSerializer<?> getSerializer();
}
