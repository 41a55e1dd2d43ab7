// Stand-in for Minecraft's ShapelessRecipe: its ingredients, in any places of the grid, give the
// result.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class ShapelessRecipe implements Recipe {
    /**
     * The stream codec is null here, so this serializer cannot send recipes over the network as
     * Minecraft's does.
     */
    public static final RecipeSerializer<ShapelessRecipe> SERIALIZER = new RecipeSerializer<>(ShapelessRecipe::decode, null);
    private final List<Item> ingredients;
    private final ItemStack result;

    public ShapelessRecipe(List<Item> ingredients, ItemStack result) {
        this.ingredients = List.copyOf(ingredients);
        this.result = result;
    }

    private static ShapelessRecipe decode(Map<String, Object> fields) {
        JsonObject json = (JsonObject) fields.get("json");
        List<Item> ingredients = new ArrayList<>();
        for (JsonElement ingredient : json.getAsJsonArray("ingredients"))
            ingredients.add(item(ingredient.getAsString()));
        JsonObject result = json.getAsJsonObject("result");
        // Any components on the result are ignored, unlike Minecraft.
        return new ShapelessRecipe(ingredients, new ItemStack(item(result.get("id").getAsString()),
                result.has("count") ? result.get("count").getAsInt() : 1));
    }

    private static Item item(String id) {
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
        if (item == null)
            throw new IllegalArgumentException("Unknown item " + id);
        return item;
    }

    /** The grid's non-empty stacks must be the ingredients as a multiset. */
    @Override
    public boolean matches(CraftingInput input, Level level) {
        List<Item> left = new ArrayList<>(ingredients);
        for (int slot = 0; slot < input.size(); slot++)
            if (!input.getItem(slot).isEmpty() && !left.remove(input.getItem(slot).getItem()))
                return false;
        return left.isEmpty();
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        return result.copy();
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return SERIALIZER;
    }
}
