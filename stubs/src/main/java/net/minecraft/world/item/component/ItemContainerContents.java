// Stand-in for Minecraft's ItemContainerContents: the stacks stored inside an item, by slot, up to
// the last non-empty one.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import com.mojang.serialization.Codec;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public final class ItemContainerContents {
    public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());
    public static final Codec<ItemContainerContents> CODEC = Codec.of(
            contents -> new ArrayList<Object>(contents.items.stream().map(ItemStack.CODEC::encode).toList()),
            data -> new ItemContainerContents(((List<?>) data).stream().map(ItemStack.CODEC::decode).toList()));
    private final List<ItemStack> items;

    private ItemContainerContents(List<ItemStack> items) {
        this.items = items;
    }

    public static ItemContainerContents fromItems(List<ItemStack> stacks) {
        int last = stacks.size() - 1;
        while (last >= 0 && stacks.get(last).isEmpty())
            last--;
        List<ItemStack> items = new ArrayList<>();
        for (int i = 0; i <= last; i++)
            items.add(stacks.get(i).copy());
        return new ItemContainerContents(items);
    }

    public int size() {
        return items.size();
    }

    public void copyInto(NonNullList<ItemStack> target) {
        for (int i = 0; i < target.size(); i++)
            target.set(i, i < items.size() ? items.get(i).copy() : ItemStack.EMPTY);
    }

    public Stream<ItemStack> nonEmptyItemCopyStream() {
        return items.stream().filter(stack -> !stack.isEmpty()).map(ItemStack::copy);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ItemContainerContents contents) || contents.items.size() != items.size())
            return false;
        for (int i = 0; i < items.size(); i++)
            if (!ItemStack.matches(items.get(i), contents.items.get(i)))
                return false;
        return true;
    }

    /**
     * The hash here is only the slot count, unlike Minecraft, which hashes the stacks themselves;
     * equal contents still hash alike, since equals demands equal sizes.
     */
    @Override
    public int hashCode() {
        return items.size();
    }
}
