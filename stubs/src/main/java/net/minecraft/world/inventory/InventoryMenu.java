// Stand-in for Minecraft's InventoryMenu: the player's own menu over all 41 inventory slots.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Inventory inventory) {
        super(null, 0);
        for (int slot = 0; slot < inventory.getContainerSize(); slot++)
            addSlot(new Slot(inventory, slot, 8 + slot % 9 * 18, 84 + slot / 9 * 18));
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Moves nothing in this stub; the game's menu moves the stack between sections.
        return ItemStack.EMPTY;
    }
}
