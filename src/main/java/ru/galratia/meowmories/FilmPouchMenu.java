/*
 * Runs the film pouch screen: 27 frame slots in three rows of nine above the player inventory. The
 * player slot holding the pouch is locked against clicks, swaps, drags, pick-all and quick-move,
 * so the pouch cannot be moved while open. On the server the frames live in a FilmPouchInventory;
 * on the client they live in a plain SimpleContainer. Each click, quick-move and close saves back
 * to the pouch. The menu stays valid while the same player is alive and the pouch is attached.
 */
package ru.galratia.meowmories;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class FilmPouchMenu extends AbstractContainerMenu {
	public static final int WIDTH = 176;
	public static final int HEIGHT = 202;

	private final Inventory inventory;
	private final int ownerSlot;
	private final Container frames;

	public FilmPouchMenu(int id, Inventory inventory, Integer ownerSlot) {
		// Client constructor, fed the slot index from the opening data.
		this(id, inventory, ownerSlot, new SimpleContainer(FilmPouchStorage.CAPACITY));
	}

	public FilmPouchMenu(int id, Inventory inventory, int ownerSlot, ItemStack pouch) {
		this(id, inventory, ownerSlot, new FilmPouchInventory(inventory, ownerSlot, pouch));
	}

	private FilmPouchMenu(int id, Inventory inventory, int ownerSlot, Container frames) {
		super(ModMenus.FILM_POUCH, id);
		this.inventory = inventory;
		this.ownerSlot = ownerSlot;
		this.frames = frames;
		// Frame slot layout: slot 10 sits at x 8 + 1 * 18 = 26, y 36 + 1 * 18 = 54.
		for (int slot = 0; slot < FilmPouchStorage.CAPACITY; ++slot)
			addSlot(new Slot(
					frames,
					slot,
					8 + slot % 9 * 18,
					36 + slot / 9 * 18) {
				@Override
				public boolean mayPlace(ItemStack stack) {
					return FilmPouchStorage.accepts(stack);
				}

				@Override
				public int getMaxStackSize() {
					return 1;
				}
			});
		for (int row = 0; row < 3; ++row)
			for (int column = 0; column < 9; ++column)
				addPlayerSlot(9 + row * 9 + column, 8 + column * 18, 120 + row * 18);
		for (int column = 0; column < 9; ++column)
			addPlayerSlot(column, 8 + column * 18, 178);
	}

	public int ownerSlot() {
		return ownerSlot;
	}

	private void addPlayerSlot(int index, int x, int y) {
		addSlot(new Slot(inventory, index, x, y) {
			@Override
			public boolean mayPickup(Player player) {
				// The slot holding the pouch can neither give up nor receive items.
				return getContainerSlot() != FilmPouchMenu.this.ownerSlot;
			}

			@Override
			public boolean mayPlace(ItemStack stack) {
				return getContainerSlot() != FilmPouchMenu.this.ownerSlot;
			}
		});
	}

	public boolean isLocked(Slot slot) {
		// Checks the container as well as the index, because frame slots 0 to 26 share index
		// numbers with player slots.
		return slot.container == inventory && slot.getContainerSlot() == ownerSlot;
	}

	@Override
	public boolean stillValid(Player player) {
		// A client menu backed by a SimpleContainer skips the attachment check.
		return player == this.inventory.player
				&& player.isAlive()
				&& (!(frames instanceof FilmPouchInventory pouch) || pouch.isAttached());
	}

	@Override
	public void clicked(int slotId, int button, ContainerInput input, Player player) {
		if (!stillValid(player))
			return;
		// Any click on the locked slot is dropped before vanilla handling.
		if (slotId >= 0 && slotId < slots.size() && isLocked(slots.get(slotId)))
			return;
		// Blocks a number-key or offhand swap whose target is the pouch's own slot.
		if (input == ContainerInput.SWAP && button == ownerSlot)
			return;
		super.clicked(slotId, button, input, player);
		// Saves after every click so the pouch component matches the slots.
		save();
	}

	@Override
	public boolean canDragTo(Slot slot) {
		return !isLocked(slot) && super.canDragTo(slot);
	}

	@Override
	public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
		return !isLocked(slot) && super.canTakeItemForPickAll(stack, slot);
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		if (!stillValid(player) || index < 0 || index >= slots.size())
			return ItemStack.EMPTY;
		Slot slot = slots.get(index);
		// Skips the locked slot, empty slots, and slots that refuse pickup.
		if (isLocked(slot) || !slot.hasItem() || !slot.mayPickup(player))
			return ItemStack.EMPTY;
		ItemStack stack = slot.getItem();
		ItemStack copy = stack.copy();
		boolean moved;
		// Frames go to player slots starting from the end; player items that pass the filter fill
		// frame slots from index 0.
		if (index < FilmPouchStorage.CAPACITY)
			moved = moveItemStackTo(stack, FilmPouchStorage.CAPACITY, slots.size(), true);
		else if (FilmPouchStorage.accepts(stack))
			moved = moveItemStackTo(stack, 0, FilmPouchStorage.CAPACITY, false);
		else
			return ItemStack.EMPTY;
		if (!moved)
			return ItemStack.EMPTY;
		if (stack.isEmpty())
			slot.setByPlayer(ItemStack.EMPTY);
		else
			slot.setChanged();
		slot.onTake(player, stack);
		save();
		return copy;
	}

	/**
	 * Server-only path; the client placeholder fails the instanceof test. On success, broadcasting
	 * pushes the new frame to the open screen.
	 */
	public boolean storeIncoming(Player player, ItemStack frame) {
		if (!stillValid(player) || !(frames instanceof FilmPouchInventory pouch))
			return false;
		boolean inserted = pouch.insert(frame);
		if (inserted)
			broadcastChanges();
		return inserted;
	}

	/**
	 * Counts occupied slots, not items.
	 */
	public int frameCount() {
		int count = 0;
		for (int slot = 0; slot < frames.getContainerSize(); ++slot)
			if (!frames.getItem(slot).isEmpty())
				++count;
		return count;
	}

	private void save() {
		if (frames instanceof FilmPouchInventory pouch)
			pouch.save();
	}

	@Override
	public void removed(Player player) {
		// Saves before vanilla close handling runs.
		save();
		super.removed(player);
	}
}
