// Stand-in for Minecraft's AbstractContainerMenu: slots and data slots of an open menu, the
// carried stack, plain click handling (pick up / place, quick move, hotbar swap, pick-all, drag)
// and broadcastChanges, which copies slots and data to the client's copy of the menu.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private final MenuType<?> menuType;
    private final List<ContainerData> data = new ArrayList<>();
    private final Set<Slot> dragSlots = new LinkedHashSet<>();
    private ItemStack carried = ItemStack.EMPTY;
    /** Host wiring: the client's side of this server menu. */
    public AbstractContainerMenu remote;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    protected void addDataSlots(ContainerData values) {
        data.add(values);
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack;
    }

    public abstract boolean stillValid(Player player);

    public abstract ItemStack quickMoveStack(Player player, int index);

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    public boolean canDragTo(Slot slot) {
        return true;
    }

    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        return true;
    }

    public void removed(Player player) {
        if (!carried.isEmpty() && !player.getInventory().add(carried) && player.level() instanceof ServerLevel level)
            player.spawnAtLocation(level, carried);
        carried = ItemStack.EMPTY;
    }

    public void broadcastChanges() {
        // The client copy is updated directly through remote, whereas the game sends slot, data
        // and carried-stack packets to the player.
        if (remote == null)
            return;
        for (int i = 0; i < slots.size() && i < remote.slots.size(); i++) {
            ItemStack stack = slots.get(i).getItem();
            Slot target = remote.slots.get(i);
            if (!ItemStack.matches(target.getItem(), stack))
                target.container.setItem(target.getContainerSlot(), stack.copy());
        }
        for (int d = 0; d < data.size() && d < remote.data.size(); d++)
            for (int k = 0; k < data.get(d).getCount(); k++)
                remote.data.get(d).set(k, data.get(d).get(k));
        remote.carried = carried.copy();
    }

    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        switch (input) {
            case PICKUP -> pickup(slotId, button, player);
            case QUICK_MOVE -> {
                if (slotId < 0 || slotId >= slots.size() || !slots.get(slotId).mayPickup(player))
                    return;
                Slot slot = slots.get(slotId);
                for (ItemStack moved = quickMoveStack(player, slotId);
                        !moved.isEmpty() && slot.getItem().getItem() == moved.getItem(); moved = quickMoveStack(player, slotId)) {
                }
            }
            case SWAP -> swap(slotId, button, player);
            case PICKUP_ALL -> pickupAll(player);
            case QUICK_CRAFT -> drag(slotId, button);
            default -> {
            }
        }
    }

    private void pickup(int slotId, int button, Player player) {
        // A slot id of -999, which the game uses to drop the carried stack outside the window, is
        // just ignored here.
        if (slotId < 0 || slotId >= slots.size())
            return;
        Slot slot = slots.get(slotId);
        ItemStack inSlot = slot.getItem();
        if (carried.isEmpty()) {
            if (!inSlot.isEmpty() && slot.mayPickup(player)) {
                carried = slot.remove(button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2);
                slot.onTake(player, carried);
            }
        } else if (inSlot.isEmpty()) {
            if (slot.mayPlace(carried))
                slot.setByPlayer(carried.split(Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(carried))));
        } else if (slot.mayPickup(player)) {
            if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                int amount = Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(inSlot) - inSlot.getCount());
                if (slot.mayPlace(carried) && amount > 0) {
                    inSlot.grow(amount);
                    carried.shrink(amount);
                    slot.setChanged();
                }
            } else if (slot.mayPlace(carried) && carried.getCount() <= slot.getMaxStackSize(carried)) {
                slot.setByPlayer(carried);
                carried = inSlot;
                slot.onTake(player, inSlot);
            }
        }
    }

    private void swap(int slotId, int button, Player player) {
        if (slotId < 0 || slotId >= slots.size())
            return;
        Inventory inventory = player.getInventory();
        Slot slot = slots.get(slotId);
        ItemStack other = inventory.getItem(button);
        ItemStack inSlot = slot.getItem();
        if (!inSlot.isEmpty() && !slot.mayPickup(player) || !other.isEmpty() && !slot.mayPlace(other))
            return;
        inventory.setItem(button, inSlot);
        slot.setByPlayer(other);
        if (!inSlot.isEmpty())
            slot.onTake(player, inSlot);
    }

    private void pickupAll(Player player) {
        for (Slot slot : slots) {
            if (carried.isEmpty() || carried.getCount() >= carried.getMaxStackSize())
                return;
            if (slot.hasItem() && ItemStack.isSameItemSameComponents(slot.getItem(), carried)
                    && canTakeItemForPickAll(carried, slot) && slot.mayPickup(player)) {
                ItemStack taken = slot.remove(Math.min(slot.getItem().getCount(), carried.getMaxStackSize() - carried.getCount()));
                carried.grow(taken.getCount());
                slot.onTake(player, taken);
            }
        }
    }

    /** Phase (button & 3): 0 starts a drag, 1 adds the slot, 2 spreads the carried stack. */
    private void drag(int slotId, int button) {
        int phase = button & 3;
        // No drag state is kept between phases here, so phases that arrive out of order are not
        // reset as they are in the game.
        if (phase == 0) {
            dragSlots.clear();
        } else if (phase == 1 && slotId >= 0 && slotId < slots.size()) {
            Slot slot = slots.get(slotId);
            if (!carried.isEmpty() && canDragTo(slot) && slot.mayPlace(carried)
                    && (!slot.hasItem() || ItemStack.isSameItemSameComponents(slot.getItem(), carried)))
                dragSlots.add(slot);
        } else if (phase == 2 && !dragSlots.isEmpty()) {
            // Drag type 2, the creative spread of full stacks, splits evenly like type 0 in this
            // stub, and a one-slot drag is not turned into a plain click as it is in the game.
            int each = (button >> 2 & 3) == 1 ? 1 : Math.max(1, carried.getCount() / dragSlots.size());
            for (Slot slot : dragSlots) {
                int amount = Math.min(Math.min(each, carried.getCount()), slot.getMaxStackSize(carried) - slot.getItem().getCount());
                if (amount <= 0)
                    continue;
                if (slot.hasItem()) {
                    slot.getItem().grow(amount);
                    carried.shrink(amount);
                    slot.setChanged();
                } else {
                    slot.setByPlayer(carried.split(amount));
                }
            }
            dragSlots.clear();
        }
    }

    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int i = reverse ? end - 1 : start; !stack.isEmpty() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
                Slot slot = slots.get(i);
                ItemStack target = slot.getItem();
                int max = slot.getMaxStackSize(target);
                if (!target.isEmpty() && ItemStack.isSameItemSameComponents(stack, target) && target.getCount() < max) {
                    int amount = Math.min(stack.getCount(), max - target.getCount());
                    target.grow(amount);
                    stack.shrink(amount);
                    slot.setChanged();
                    moved = true;
                }
            }
        }
        for (int i = reverse ? end - 1 : start; !stack.isEmpty() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
            Slot slot = slots.get(i);
            if (!slot.hasItem() && slot.mayPlace(stack)) {
                slot.setByPlayer(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                moved = true;
                break;
            }
        }
        return moved;
    }
}
