// Stand-in for Minecraft's ValueOutput: writes saved values into a compound tag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import net.minecraft.nbt.CompoundTag;

public final class ValueOutput {
    private final CompoundTag tag;

    public ValueOutput(CompoundTag tag) {
        this.tag = tag;
    }

    public void putInt(String key, int value) {
        tag.putInt(key, value);
    }

    public <T> void store(String key, Codec<T> codec, T value) {
        tag.putValue(key, codec.encode(value));
    }
}
