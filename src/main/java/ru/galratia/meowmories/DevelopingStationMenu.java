/*
 * Drives the developing station screen, which has four station slots, the 36 player inventory
 * slots and one synced water value. On the client the menu uses a blank four-slot container and
 * data slot that the server fills in. On the server it wraps the block entity and reads water from
 * it on each request. Button 0 runs the station's develop step, then grants the advancement and
 * sends map data for the output. Quick-move sends each player item to whichever station slot
 * filter accepts it.
 */
package ru.galratia.meowmories;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class DevelopingStationMenu extends AbstractContainerMenu {
	public static final int WIDTH = 248;
	public static final int HEIGHT = 225;

	private final Container container;
	private final ContainerData waterData;

	public DevelopingStationMenu(int containerId, Inventory inventory) {
		// Client path: a local four-slot container and a single data slot, both filled by server
		// sync.
		this(containerId, inventory, new SimpleContainer(4), new SimpleContainerData(1));
	}

	public DevelopingStationMenu(int containerId, Inventory inventory, Integer unusedOpeningData) {
		this(containerId, inventory);
	}

	public DevelopingStationMenu(
			int containerId, Inventory inventory, DevelopingStationBlockEntity station) {
		// Water is read from the station on every get, so the synced value follows the block
		// entity live; set does nothing, and the count of 1 matches the client's
		// SimpleContainerData(1).
		this(containerId, inventory, station, new ContainerData() {
			@Override
			public int get(int id) {
				return id == 0 ? station.water() : 0;
			}

			@Override
			public void set(int id, int value) {
			}

			@Override
			public int getCount() {
				return 1;
			}
		});
		// Only the server sends map contents, here for whatever already sits in the output slot
		// when the menu opens.
		if (inventory.player instanceof ServerPlayer player) {
			PhotoCapture.sendMaps(player, station.getItem(DevelopingStationBlockEntity.OUTPUT));
		}
	}

	private DevelopingStationMenu(
			int containerId, Inventory inventory, Container developing, ContainerData data) {
		super(ModMenus.DEVELOPING_STATION, containerId);
		this.container = developing;
		this.waterData = data;
		// Registers the water value for syncing; the client reads it back through water().
		addDataSlots(data);
		// Station slots take menu indices 0 to 3 in the order they are added: negative, paper,
		// output, dye.
		addSlot(new Slot(
				developing,
				DevelopingStationBlockEntity.NEGATIVE,
				22,
				47) {
			@Override
			public boolean mayPlace(ItemStack stack) {
				// Accepts developable film, or a cat photo that already has an image; only one
				// item fits.
				return PhotoData.canDevelop(stack)
						|| stack.is(ModItems.CAT_PHOTO) && PhotoImages.hasImage(stack);
			}

			@Override
			public int getMaxStackSize() {
				return 1;
			}
		});
		addSlot(new Slot(
				developing,
				DevelopingStationBlockEntity.PAPER,
				82,
				47) {
			@Override
			public boolean mayPlace(ItemStack stack) {
				return stack.is(Items.PAPER);
			}
		});
		addSlot(new Slot(
				developing,
				DevelopingStationBlockEntity.OUTPUT,
				202,
				47) {
			@Override
			public boolean mayPlace(ItemStack stack) {
				// Output can only be taken from, never placed into.
				return false;
			}
		});
		addSlot(new Slot(
				developing,
				DevelopingStationBlockEntity.DYE,
				142,
				47) {
			@Override
			public boolean mayPlace(ItemStack stack) {
				return PhotoFilter.dye(stack) != null;
			}
		});
		// Main inventory rows use container indices 9 to 35; row 0 column 0 is index 9 at (43,
		// 140). The hotbar, indices 0 to 8, follows at y 199.
		for (int row = 0; row < 3; ++row)
			for (int column = 0; column < 9; ++column)
				addSlot(new Slot(inventory, column + (row + 1) * 9, 43 + column * 18, 140 + row * 18));
		for (int column = 0; column < 9; ++column)
			addSlot(new Slot(inventory, column, 43 + column * 18, 199));
	}

	public int water() {
		return waterData.get(0);
	}

	@Override
	public boolean clickMenuButton(Player player, int id) {
		// Only button 0 is handled, and only when the container is the real block entity, so the
		// client placeholder always returns false.
		if (id != 0 || !stillValid(player) || !(container instanceof DevelopingStationBlockEntity station))
			return false;
		boolean result = station.develop();
		// After a successful develop, the server sends maps for the new output and broadcasts, so
		// the client sees the result at once.
		if (result && player instanceof ServerPlayer serverPlayer) {
			ModAdvancements.award(serverPlayer, "darkroom");
			PhotoCapture.sendMaps(serverPlayer, station.getItem(DevelopingStationBlockEntity.OUTPUT));
			broadcastChanges();
		}
		return result;
	}

	@Override
	public boolean stillValid(Player player) {
		return container.stillValid(player);
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		if (!stillValid(player) || index < 0 || index >= slots.size())
			return ItemStack.EMPTY;
		Slot slot = slots.get(index);
		if (!slot.hasItem())
			return ItemStack.EMPTY;
		ItemStack stack = slot.getItem();
		ItemStack copy = stack.copy();
		boolean moved;
		// Station slots empty into player slots, filling from the end of the range first.
		if (index < 4) {
			moved = moveItemStackTo(stack, 4, slots.size(), true);
		} else if (PhotoData.canDevelop(stack) || stack.is(ModItems.CAT_PHOTO) && PhotoImages.hasImage(stack)) {
			moved = moveItemStackTo(stack, DevelopingStationBlockEntity.NEGATIVE, DevelopingStationBlockEntity.NEGATIVE + 1, false);
		} else if (stack.is(Items.PAPER)) {
			moved = moveItemStackTo(stack, DevelopingStationBlockEntity.PAPER, DevelopingStationBlockEntity.PAPER + 1, false);
		} else if (PhotoFilter.dye(stack) != null) {
			moved = moveItemStackTo(stack, DevelopingStationBlockEntity.DYE, DevelopingStationBlockEntity.DYE + 1, false);
		} else {
			return ItemStack.EMPTY;
		}
		// Returning EMPTY on a failed move tells the caller to stop repeating the shift-click.
		if (!moved)
			return ItemStack.EMPTY;
		// A stack that moved in full clears its slot; a partial move only marks the slot changed.
		if (stack.isEmpty())
			slot.setByPlayer(ItemStack.EMPTY);
		else
			slot.setChanged();
		slot.onTake(player, stack);
		return copy;
	}
}
