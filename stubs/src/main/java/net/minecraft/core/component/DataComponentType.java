// Stand-in for Minecraft's DataComponentType: the key of one item stack component and its codec.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

public record DataComponentType<T>(String name, Codec<T> codec) {
}
