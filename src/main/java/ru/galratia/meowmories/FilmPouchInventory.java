/*
 * Gives a live, editable view of a film pouch stack held in one player inventory slot. It loads
 * its contents from the pouch's CONTAINER component when built, and every change writes them back
 * while the pouch stays attached. Attached means the same stack object is still in that slot as a
 * single pouch.
 */
package ru.galratia.meowmories;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

public final class FilmPouchInventory extends SimpleContainer {
	private final Inventory owner;
	private final int ownerSlot;
	private final ItemStack pouch;
	private boolean loaded;

	public FilmPouchInventory(Inventory owner, int ownerSlot, ItemStack pouch) {
		super(FilmPouchStorage.CAPACITY);
		if (!FilmPouchStorage.valid(pouch))
			throw new IllegalArgumentException("Invalid film pouch");
		this.owner = owner;
		this.ownerSlot = ownerSlot;
		this.pouch = pouch;
		// save() writes only once loaded is true, which happens after the pouch contents have been
		// copied in.
		pouch.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).copyInto(getItems());
		loaded = true;
	}

	public boolean isAttached() {
		// Uses identity, not equality: once the pouch stack is moved or replaced, saving stops.
		return owner.getItem(ownerSlot) == pouch
				&& pouch.is(ModItems.FILM_POUCH)
				&& pouch.getCount() == 1;
	}

	@Override
	public boolean canPlaceItem(int slot, ItemStack stack) {
		return FilmPouchStorage.accepts(stack);
	}

	@Override
	public void setChanged() {
		super.setChanged();
		save();
	}

	public void save() {
		if (loaded && isAttached()) {
			pouch.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(getItems()));
			owner.setChanged();
		}
	}

	/**
	 * Puts a single accepted frame into the first empty slot and shrinks the caller's stack to
	 * zero. setItem marks the container changed, which triggers save(). Returns false when
	 * detached or full.
	 */
	public boolean insert(ItemStack frame) {
		if (!isAttached() || !FilmPouchStorage.accepts(frame) || frame.getCount() != 1)
			return false;
		for (int slot = 0; slot < getContainerSize(); ++slot) {
			if (!getItem(slot).isEmpty())
				continue;
			setItem(slot, frame.copy());
			frame.shrink(1);
			return true;
		}
		return false;
	}
}
