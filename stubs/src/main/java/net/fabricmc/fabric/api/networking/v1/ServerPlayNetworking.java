// Stand-in for Fabric API's ServerPlayNetworking: payloads are encoded with their registered codec,
// carried to the client and decoded there on its next tick.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import standin.Game;

public final class ServerPlayNetworking {
    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> HANDLERS = new HashMap<>();

    private ServerPlayNetworking() {
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return HANDLERS.putIfAbsent(type, handler) == null;
    }

    /** True only for the types the client registered a receiver for. */
    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        // The player argument is ignored, so any type the single client registered counts, while
        // Fabric checks which channels that player's connection accepted.
        return ClientPlayNetworking.hasReceiver(type);
    }

    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void send(ServerPlayer player, T payload) {
        CustomPacketPayload.Type<T> type = (CustomPacketPayload.Type<T>) payload.type();
        StreamCodec<? super RegistryFriendlyByteBuf, T> codec = PayloadTypeRegistry.clientboundPlay().codec(type);
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        codec.encode(buffer, payload);
        Game.toClient(listener -> ClientPlayNetworking.receive(type, codec.decode(buffer)));
    }

    /** Hands a payload the client sent to its server receiver. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void receive(CustomPacketPayload.Type<T> type, T payload, ServerPlayer player) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) HANDLERS.get(type);
        if (handler != null)
            handler.receive(payload, new Context() {
                @Override
                public ServerPlayer player() {
                    return player;
                }
            });
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /**
     * Only the player is offered, while Fabric's context also gives the server and a response
     * sender.
     */
    public interface Context {
        ServerPlayer player();
    }
}
