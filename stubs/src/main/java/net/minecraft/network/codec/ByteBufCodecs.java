// Stand-in for Minecraft's ByteBufCodecs: the primitive stream codecs the project uses.
package net.minecraft.network.codec;

import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;

public final class ByteBufCodecs {
    /**
     * These codecs are typed on FriendlyByteBuf here; Minecraft types them on plain ByteBuf.
     */
    public static final StreamCodec<FriendlyByteBuf, Integer> VAR_INT = of(FriendlyByteBuf::readVarInt, FriendlyByteBuf::writeVarInt);
    public static final StreamCodec<FriendlyByteBuf, Long> VAR_LONG = of(FriendlyByteBuf::readVarLong, FriendlyByteBuf::writeVarLong);
    public static final StreamCodec<FriendlyByteBuf, Boolean> BOOL = of(FriendlyByteBuf::readBoolean, FriendlyByteBuf::writeBoolean);

    private ByteBufCodecs() {
    }

    private static <V> StreamCodec<FriendlyByteBuf, V> of(Function<FriendlyByteBuf, V> reader, BiConsumer<FriendlyByteBuf, V> writer) {
        return new StreamCodec<>() {
            @Override
            public V decode(FriendlyByteBuf buffer) {
                return reader.apply(buffer);
            }

            @Override
            public void encode(FriendlyByteBuf buffer, V value) {
                writer.accept(buffer, value);
            }
        };
    }
}
