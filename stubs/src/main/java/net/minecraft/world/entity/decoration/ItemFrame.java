// Stand-in for Minecraft's ItemFrame: an entity that shows one item.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemFrame extends Entity {
    private ItemStack item = ItemStack.EMPTY;

    public ItemFrame(Level level) {
        super(level, 0.75F, 0.75F);
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack stack, boolean updateNeighbours) {
        // The updateNeighbours flag is ignored in this stub.
        item = stack.copyWithCount(1);
    }
}
