/*
 * Registers the developing station block, its block entity type bound to that block, and its block
 * item, all as meowmories:developing_station in their own registries. Registration happens in the
 * static field initializers when the class loads.
 */
package ru.galratia.meowmories;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class ModBlocks {
	private static final ResourceKey<Block> STATION_KEY = ResourceKey.create(
			Registries.BLOCK, Meowmories.id("developing_station"));

	/**
	 * The properties carry the same key as the registry entry, and noOcclusion stops the block
	 * from hiding neighbouring faces.
	 */
	public static final Block DEVELOPING_STATION = Registry.register(
			BuiltInRegistries.BLOCK,
			STATION_KEY,
			new DevelopingStationBlock(BlockBehaviour.Properties.of()
					.setId(STATION_KEY)
					.strength(2.5f)
					.sound(SoundType.WOOD)
					.noOcclusion()));

	/**
	 * Static fields initialize in source order, so the block must come first; otherwise Set.of
	 * would receive a null block.
	 */
	public static final BlockEntityType<DevelopingStationBlockEntity> DEVELOPING_STATION_ENTITY =
			Registry.register(
					BuiltInRegistries.BLOCK_ENTITY_TYPE,
					Meowmories.id("developing_station"),
					new BlockEntityType<>(
							DevelopingStationBlockEntity::new,
							Set.of(DEVELOPING_STATION)));

	public static final Item DEVELOPING_STATION_ITEM = registerItem();

	/**
	 * The item is registered after the block because the BlockItem places DEVELOPING_STATION.
	 */
	private static Item registerItem() {
		var key = ResourceKey.create(Registries.ITEM, Meowmories.id("developing_station"));
		return Registry.register(BuiltInRegistries.ITEM, key,
				new BlockItem(DEVELOPING_STATION, new Item.Properties().setId(key)));
	}

	private ModBlocks() {
	}

	/**
	 * An empty body; calling it only forces the class to load.
	 */
	public static void initialize() {
	}
}
