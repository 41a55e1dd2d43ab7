// Stand-in for Minecraft's Inventory: 36 main slots (0-8 the hotbar), 4 armour slots and the
// offhand at 40, with the selected hotbar slot; a plain container otherwise.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public class Inventory extends SimpleContainer {
    public static final int OFFHAND = 40;
    public final Player player;
    private int selected;

    public Inventory(Player player) {
        super(41);
        this.player = player;
    }

    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int slot) {
        selected = slot;
    }

    public ItemStack getSelectedItem() {
        return getItems().get(selected);
    }

    /** Merges into matching stacks, then fills empty main slots; true when any of it went in. */
    public boolean add(ItemStack stack) {
        // Unlike the game, this does not try the selected slot and offhand first.
        int before = stack.getCount();
        for (int slot = 0; slot < 36 && !stack.isEmpty(); slot++) {
            ItemStack target = getItems().get(slot);
            if (!target.isEmpty() && ItemStack.isSameItemSameComponents(target, stack) && target.getCount() < target.getMaxStackSize()) {
                int amount = Math.min(stack.getCount(), target.getMaxStackSize() - target.getCount());
                target.grow(amount);
                stack.shrink(amount);
            }
        }
        for (int slot = 0; slot < 36 && !stack.isEmpty(); slot++)
            if (getItems().get(slot).isEmpty())
                getItems().set(slot, stack.split(stack.getMaxStackSize()));
        setChanged();
        return stack.getCount() < before;
    }

    @Override
    public boolean stillValid(Player player) {
        return player.isAlive();
    }
}
