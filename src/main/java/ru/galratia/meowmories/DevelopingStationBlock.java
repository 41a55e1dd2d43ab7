/*
 * Block with a block entity that holds water and serves as a menu. A plain water bottle used on it
 * goes through useItemOn, which on the server adds one water and hands back a glass bottle. Any
 * other item falls through to useWithoutItem, which opens the block entity's menu for a server
 * player.
 */
package ru.galratia.meowmories;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;

/**
 * The darkroom block: water bottles fill its tank, any other use opens its menu.
 */
public final class DevelopingStationBlock extends Block implements EntityBlock {
	public DevelopingStationBlock(Properties properties) {
		super(properties);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new DevelopingStationBlockEntity(pos, state);
	}

	/**
	 * A plain water bottle adds one water and becomes a glass bottle; a full tank changes nothing.
	 */
	@Override
	protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
			InteractionHand hand, HitResult hit) {
		// TRY_WITH_EMPTY_HAND makes the game retry the click as an empty-hand use, which reaches
		// useWithoutItem.
		if (!DevelopPhotoRecipe.isWater(stack))
			return InteractionResult.TRY_WITH_EMPTY_HAND;
		// The client only reports success; the tank and the player's items change on the server
		// alone.
		if (level.isClientSide() || !(level.getBlockEntity(pos) instanceof DevelopingStationBlockEntity station))
			return InteractionResult.SUCCESS;
		// A refused fill returns before the bottle is touched.
		if (!station.addWater(1))
			return InteractionResult.CONSUME;
		// Creative players keep their bottle.
		if (!player.isCreative()) {
			stack.shrink(1);
			ItemStack bottle = new ItemStack(Items.GLASS_BOTTLE);
			// A last bottle becomes the glass bottle in the same hand; otherwise the glass bottle
			// goes to the inventory, or drops at the player when the inventory is full.
			if (stack.isEmpty())
				player.setItemInHand(hand, bottle);
			else if (!player.getInventory().add(bottle) && level instanceof ServerLevel serverLevel)
				player.spawnAtLocation(serverLevel, bottle);
		}
		player.getInventory().setChanged();
		return InteractionResult.SUCCESS;
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, HitResult hit) {
		if (level instanceof ServerLevel && player instanceof ServerPlayer serverPlayer
				&& level.getBlockEntity(pos) instanceof DevelopingStationBlockEntity station)
			serverPlayer.openMenu(station);
		return InteractionResult.SUCCESS;
	}
}
