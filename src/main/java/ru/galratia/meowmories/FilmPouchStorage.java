/*
 * Holds the static rules and stack-level operations for pouch contents kept in the CONTAINER
 * component. It decides which items fit (undeveloped photos with no container of their own) and
 * whether a pouch stack is well-formed, and it counts and inserts frames straight into the
 * component. storeAfterShot puts a new frame into the first pouch in the inventory that takes it.
 */
package ru.galratia.meowmories;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

public final class FilmPouchStorage {
	public static final int CAPACITY = 27;

	private FilmPouchStorage() {
	}

	public static boolean accepts(ItemStack stack) {
		// Rejecting stacks that carry their own CONTAINER keeps pouches from nesting contents.
		return stack.is(ModItems.UNDEVELOPED_PHOTO) && !stack.has(DataComponents.CONTAINER);
	}

	public static boolean valid(ItemStack stack) {
		// A valid pouch is a single item holding at most 27 entries, each non-empty one an
		// accepted frame of count 1.
		if (!stack.is(ModItems.FILM_POUCH) || stack.getCount() != 1)
			return false;
		ItemContainerContents contents = stack.getOrDefault(
				DataComponents.CONTAINER, ItemContainerContents.EMPTY);
		return contents.size() <= CAPACITY
				&& contents.nonEmptyItemCopyStream()
						.allMatch(frame -> accepts(frame) && frame.getCount() == 1);
	}

	public static int count(ItemStack stack) {
		// Counts only non-empty entries, so gaps between frames are ignored.
		return (int) stack.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY)
				.nonEmptyItemCopyStream()
				.count();
	}

	public static boolean insert(ItemStack pouch, ItemStack frame) {
		if (!valid(pouch) || !accepts(frame) || frame.getCount() != 1)
			return false;
		// Rebuilds the full 27-entry list, fills the first empty index, writes the whole component
		// back and then shrinks the frame. A full pouch returns false with the frame untouched.
		NonNullList<ItemStack> items = NonNullList.withSize(CAPACITY, ItemStack.EMPTY);
		pouch.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).copyInto(items);
		for (int slot = 0; slot < items.size(); ++slot) {
			if (!items.get(slot).isEmpty())
				continue;
			items.set(slot, frame.copy());
			pouch.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(items));
			frame.shrink(1);
			return true;
		}
		return false;
	}

	public static boolean storeAfterShot(ServerPlayer player, ItemStack frame) {
		if (!accepts(frame) || frame.getCount() != 1)
			return false;
		Inventory inventory = player.getInventory();
		// Scans slots in index order; the first pouch that accepts the frame wins, and full or
		// invalid pouches are skipped.
		for (int slot = 0; slot < inventory.getContainerSize(); ++slot) {
			ItemStack stack = inventory.getItem(slot);
			if (!stack.is(ModItems.FILM_POUCH))
				continue;
			// An open pouch menu owns the pouch contents, so route the frame through it
			boolean inserted = player.containerMenu instanceof FilmPouchMenu menu
					&& menu.ownerSlot() == slot
							? menu.storeIncoming(player, frame)
							: insert(stack, frame);
			if (!inserted)
				continue;
			// Marks the inventory changed and syncs whatever menu is open.
			inventory.setChanged();
			player.containerMenu.broadcastChanges();
			return true;
		}
		return false;
	}
}
