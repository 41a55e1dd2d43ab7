// Stand-in for Minecraft's BuiltInRegistries: the static registries the project registers into.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * All start empty here; Minecraft bootstraps the vanilla entries into them.
 */
public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM);
    public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = create("block_entity_type");
    public static final Registry<MenuType<?>> MENU = create("menu");
    public static final Registry<SoundEvent> SOUND_EVENT = create("sound_event");
    public static final Registry<RecipeSerializer<?>> RECIPE_SERIALIZER = create("recipe_serializer");

    private BuiltInRegistries() {
    }

    private static <T> Registry<T> create(String name) {
        return new Registry<>(ResourceKey.createRegistryKey(Identifier.withDefaultNamespace(name)));
    }
}
