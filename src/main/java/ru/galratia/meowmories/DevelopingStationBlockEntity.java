/*
 * Block entity for the developing station: a four-slot container plus a water supply from 0 to 16.
 * develop does one of two jobs, each using one unit of water. A negative plus paper becomes a
 * photo, optionally tinted by a dye. An existing photo with an image plus a dye becomes a tinted
 * copy. The slots and water are saved with the block, and createMenu opens DevelopingStationMenu
 * on this container.
 */
package ru.galratia.meowmories;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class DevelopingStationBlockEntity extends BlockEntity implements Container, ExtendedMenuProvider<Integer> {
	/**
	 * Slot indices into items; OUTPUT only receives results.
	 */
	public static final int MAX_WATER = 16;
	public static final int NEGATIVE = 0;
	public static final int PAPER = 1;
	public static final int OUTPUT = 2;
	public static final int DYE = 3;

	private final NonNullList<ItemStack> items = NonNullList.withSize(4, ItemStack.EMPTY);
	private int water;

	public DevelopingStationBlockEntity(BlockPos pos, BlockState state) {
		super(ModBlocks.DEVELOPING_STATION_ENTITY, pos, state);
	}

	public int water() {
		return water;
	}

	/**
	 * All or nothing: with 14 water, adding 3 is rejected and water stays 14.
	 */
	public boolean addWater(int amount) {
		if (amount <= 0 || water + amount > MAX_WATER)
			return false;
		water += amount;
		setChanged();
		return true;
	}

	public boolean canDevelop() {
		// Both paths need at least one water and an empty output slot.
		if (water <= 0 || !items.get(OUTPUT).isEmpty())
			return false;
		ItemStack source = items.get(NEGATIVE);
		// && binds tighter than ||, so there are two paths: a developable negative with paper, or
		// an image photo with a valid dye. The dye is optional only in the first.
		return PhotoData.canDevelop(source) && items.get(PAPER).is(Items.PAPER)
				|| source.is(ModItems.CAT_PHOTO) && PhotoImages.hasImage(source)
				&& PhotoFilter.dye(items.get(DYE)) != null;
	}

	public boolean develop() {
		if (!canDevelop())
			return false;
		boolean negative = PhotoData.canDevelop(items.get(NEGATIVE));
		// The photo path tints a one-item copy; the negative path develops the negative.
		ItemStack result = negative ? PhotoData.develop(items.get(NEGATIVE)) : items.get(NEGATIVE).copyWithCount(1);
		if (result.isEmpty())
			return false;
		DyeColor color = PhotoFilter.dye(items.get(DYE));
		if (color != null) {
			// Tinting needs the server level, so on the client this returns false without changing
			// anything.
			if (!(level instanceof ServerLevel serverLevel))
				return false;
			result = PhotoFilter.apply(serverLevel, result, color);
			if (result.isEmpty())
				return false;
		}
		// Slots change only after every check has passed, so a failed run leaves items and water
		// as they were.
		items.set(OUTPUT, result);
		items.set(NEGATIVE, ItemStack.EMPTY);
		// Paper is used only for negatives, and dye only when a filter was applied.
		if (negative)
			items.get(PAPER).shrink(1);
		if (color != null)
			items.get(DYE).shrink(1);
		water--;
		setChanged();
		return true;
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		// Saved water outside 0..16 is pulled back into range; a missing value loads as 0.
		water = Math.clamp(input.getIntOr("Water", 0), 0, MAX_WATER);
		input.read("Items", ItemContainerContents.CODEC).ifPresent(contents -> contents.copyInto(items));
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		output.putInt("Water", water);
		output.store("Items", ItemContainerContents.CODEC, ItemContainerContents.fromItems(items));
	}

	@Override
	public Component getDisplayName() {
		return Component.translatable("block.meowmories.developing_station");
	}

	@Override
	public Integer getScreenOpeningData(ServerPlayer player) {
		return 0;
	}

	@Override
	public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
		return new DevelopingStationMenu(containerId, inventory, this);
	}

	@Override
	public int getContainerSize() {
		return items.size();
	}

	@Override
	public boolean isEmpty() {
		return items.stream().allMatch(ItemStack::isEmpty);
	}

	@Override
	public ItemStack getItem(int slot) {
		return items.get(slot);
	}

	@Override
	public ItemStack removeItem(int slot, int amount) {
		ItemStack stack = items.get(slot).split(amount);
		if (!stack.isEmpty())
			setChanged();
		return stack;
	}

	/**
	 * Unlike the other mutators, this one does not call setChanged.
	 */
	@Override
	public ItemStack removeItemNoUpdate(int slot) {
		ItemStack stack = items.get(slot);
		items.set(slot, ItemStack.EMPTY);
		return stack;
	}

	@Override
	public void setItem(int slot, ItemStack stack) {
		items.set(slot, stack);
		setChanged();
	}

	@Override
	public boolean stillValid(Player player) {
		// Valid only while this entity is still at its position and the player is within 8 blocks,
		// since 64 is the squared distance.
		return level != null && level.getBlockEntity(worldPosition) == this
				&& player.distanceToSqr(worldPosition.getX() + 0.5D, worldPosition.getY() + 0.5D,
				worldPosition.getZ() + 0.5D) <= 64;
	}

	@Override
	public boolean canPlaceItem(int slot, ItemStack stack) {
		return switch (slot) {
			// These rules match canDevelop's inputs, and default rejects OUTPUT and any other
			// index.
			case NEGATIVE -> PhotoData.canDevelop(stack) || stack.is(ModItems.CAT_PHOTO) && PhotoImages.hasImage(stack);
			case PAPER -> stack.is(Items.PAPER);
			case DYE -> PhotoFilter.dye(stack) != null;
			default -> false;
		};
	}

	@Override
	public void clearContent() {
		for (int i = 0; i < items.size(); i++)
			items.set(i, ItemStack.EMPTY);
		setChanged();
	}
}
