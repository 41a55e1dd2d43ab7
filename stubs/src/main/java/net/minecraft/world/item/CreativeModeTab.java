// Stand-in for Minecraft's CreativeModeTab: the list of stacks a tab shows.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.ItemLike;

public final class CreativeModeTab {
    private final List<ItemStack> items = new ArrayList<>();

    public List<ItemStack> getDisplayItems() {
        return items;
    }

    public Output output() {
        return item -> items.add(new ItemStack(item));
    }

    public interface Output {
        void accept(ItemLike item);
    }
}
