// Stand-in for Minecraft's Inventory: 36 main slots (0-8 the hotbar), 4 armour slots and the
// offhand at 40, with the selected hotbar slot.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int OFFHAND = 40;
    public final Player player;
    private final NonNullList<ItemStack> items = NonNullList.withSize(41, ItemStack.EMPTY);
    private int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int slot) {
        selected = slot;
    }

    public ItemStack getSelectedItem() {
        return items.get(selected);
    }

    /** Merges into matching stacks, then fills empty main slots; true when any of it went in. */
    public boolean add(ItemStack stack) {
        int before = stack.getCount();
        for (int slot = 0; slot < 36 && !stack.isEmpty(); slot++) {
            ItemStack target = items.get(slot);
            if (!target.isEmpty() && ItemStack.isSameItemSameComponents(target, stack) && target.getCount() < target.getMaxStackSize()) {
                int amount = Math.min(stack.getCount(), target.getMaxStackSize() - target.getCount());
                target.grow(amount);
                stack.shrink(amount);
            }
        }
        for (int slot = 0; slot < 36 && !stack.isEmpty(); slot++)
            if (items.get(slot).isEmpty())
                items.set(slot, stack.split(stack.getMaxStackSize()));
        setChanged();
        return stack.getCount() < before;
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
        return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack part = items.get(slot).split(amount);
        setChanged();
        return part;
    }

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
    public void setChanged() {
    }

    @Override
    public boolean stillValid(Player player) {
        return player.isAlive();
    }

    @Override
    public void clearContent() {
        for (int i = 0; i < items.size(); i++)
            items.set(i, ItemStack.EMPTY);
    }
}
