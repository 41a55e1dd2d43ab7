// Stand-in for Minecraft's RecipeManager: the recipes of every data/<namespace>/recipe/*.json
// file on the class path, each read by the serializer its "type" names.
package net.minecraft.world.item.crafting;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import standin.Resources;

public final class RecipeManager {
    private final Map<Identifier, Recipe> recipes = new LinkedHashMap<>();

    public RecipeManager() {
        Resources.json("data").forEach((path, json) -> {
            String[] parts = path.split("/", 3);
            if (parts.length < 3 || !parts[1].equals("recipe"))
                return;
            Identifier type = Identifier.parse(json.get("type").getAsString());
            RecipeSerializer<?> serializer = type.equals(Identifier.withDefaultNamespace("crafting_shapeless"))
                    ? ShapelessRecipe.SERIALIZER : BuiltInRegistries.RECIPE_SERIALIZER.getValue(type);
            if (serializer == null)
                throw new IllegalStateException("Unknown recipe type " + type + " in " + path);
            recipes.put(Identifier.fromNamespaceAndPath(parts[0], parts[2].replace(".json", "")),
                    serializer.codec().decode(Map.of("json", json)));
        });
    }

    public Map<Identifier, Recipe> recipes() {
        return recipes;
    }

    public Optional<Recipe> getRecipeFor(CraftingInput input, Level level) {
        // First match of any kind, in load order; Minecraft searches one recipe type.
        return recipes.values().stream().filter(recipe -> recipe.matches(input, level)).findFirst();
    }
}
