// Stand-in for Minecraft's ItemLore: the lore lines under an item's name.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;

import com.mojang.serialization.Codec;

import net.minecraft.network.chat.Component;

public record ItemLore(List<Component> lines) {
    public static final ItemLore EMPTY = new ItemLore(List.of());
    public static final Codec<ItemLore> CODEC = Codec.of(lore -> new ArrayList<Object>(lore.lines().stream().map(Component.CODEC::encode).toList()),
            data -> new ItemLore(((List<?>) data).stream().map(Component.CODEC::decode).toList()));

    public ItemLore {
        lines = List.copyOf(lines);
    }
}
