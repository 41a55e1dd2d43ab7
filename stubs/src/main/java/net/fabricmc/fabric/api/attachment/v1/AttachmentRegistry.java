// Stand-in for Fabric API's AttachmentRegistry: builds and registers attachment types.
package net.fabricmc.fabric.api.attachment.v1;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.serialization.Codec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

public final class AttachmentRegistry {
    public static final Map<Identifier, AttachmentType<?>> TYPES = new LinkedHashMap<>();

    private AttachmentRegistry() {
    }

    public static <A> Builder<A> builder() {
        return new Builder<>(null);
    }

    public record Builder<A>(Codec<A> persistentCodec) {
        public <B> Builder<B> persistent(Codec<B> codec) {
            return new Builder<>(codec);
        }

        @SuppressWarnings("unchecked")
        public <B> Builder<B> syncWith(StreamCodec<? super RegistryFriendlyByteBuf, B> codec, AttachmentSyncPredicate predicate) {
            // The stream codec and sync predicate are dropped, so the built type records no
            // syncing, unlike Fabric's builder.
            return new Builder<>((Codec<B>) persistentCodec);
        }

        @SuppressWarnings("unchecked")
        public <B> AttachmentType<B> buildAndRegister(Identifier id) {
            AttachmentType<B> type = new AttachmentType<>(id, (Codec<B>) persistentCodec);
            if (TYPES.putIfAbsent(id, type) != null)
                throw new IllegalStateException("Duplicate attachment " + id);
            return type;
        }
    }
}
