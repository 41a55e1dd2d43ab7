// Stand-in for Minecraft's Items: the vanilla items the project and its recipes name.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.alchemy.PotionContents;

/**
 * Only the items named here are registered, each stacking to 64 except potion, unlike Minecraft's
 * Items, which registers every vanilla item with its own properties.
 */
public final class Items {
    public static final Item AIR = register("air", 64);
    public static final Item PAPER = register("paper", 64);
    public static final Item POTION = Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace("potion"),
            new Item(new Item.Properties().setId(key("potion")).stacksTo(1).component(DataComponents.POTION_CONTENTS, PotionContents.EMPTY)));
    public static final Item GLASS_BOTTLE = register("glass_bottle", 64);
    public static final Item MAP = register("map", 64);
    public static final Item STONE = register("stone", 64);
    public static final Item BLACK_DYE = register("black_dye", 64);
    public static final Item RED_DYE = register("red_dye", 64);
    public static final Item BLUE_DYE = register("blue_dye", 64);

    static {
        for (String name : new String[]{"iron_ingot", "iron_nugget", "gold_ingot", "copper_ingot", "redstone", "quartz",
                "amethyst_shard", "glass_pane", "gunpowder", "leather", "string", "book", "crafting_table"})
            register(name, 64);
        for (DyeColor color : DyeColor.values())
            if (!BuiltInRegistries.ITEM.containsKey(Identifier.withDefaultNamespace(color.getName() + "_dye")))
                register(color.getName() + "_dye", 64);
    }

    private Items() {
    }

    private static ResourceKey<Item> key(String name) {
        return ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
    }

    private static Item register(String name, int stackSize) {
        return Registry.register(BuiltInRegistries.ITEM, key(name), new Item(new Item.Properties().setId(key(name)).stacksTo(stackSize)));
    }
}
