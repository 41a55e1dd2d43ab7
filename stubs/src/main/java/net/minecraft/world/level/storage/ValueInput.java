// Stand-in for Minecraft's ValueInput: reads saved values from a compound tag.
package net.minecraft.world.level.storage;

import java.util.Optional;

import com.mojang.serialization.Codec;

import net.minecraft.nbt.CompoundTag;

public final class ValueInput {
    private final CompoundTag tag;

    public ValueInput(CompoundTag tag) {
        this.tag = tag;
    }

    public int getIntOr(String key, int fallback) {
        return tag.getIntOr(key, fallback);
    }

    public <T> Optional<T> read(String key, Codec<T> codec) {
        return tag.contains(key) ? Optional.of(codec.decode(tag.getValue(key))) : Optional.empty();
    }
}
