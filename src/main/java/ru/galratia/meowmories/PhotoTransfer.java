/*
 * Streams stored photo images from the server to clients in slices. A RequestImage is
 * rate-limited, checked against the player's queue and a visibility test, then loaded and queued
 * through send; each server tick drains queues a few slices per player as ImageChunk packets. Both
 * maps hold per-player state, cleared on disconnect or server stop.
 */
package ru.galratia.meowmories;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

public final class PhotoTransfer {
    /**
     * Pending images per player, at most four with no repeated id; the head is the one being
     * sliced.
     */
    private static final Map<UUID, ArrayDeque<Transfer>> QUEUES = new HashMap<>();
    /**
     * Earliest nanoTime at which each player's next request is accepted.
     */
    private static final Map<UUID, Long> REQUESTS = new HashMap<>();

    private PhotoTransfer() {
    }

    public static void initialize() {
        PayloadTypeRegistry.clientboundPlay().register(PhotoPackets.ImageChunk.TYPE, PhotoPackets.ImageChunk.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(PhotoPackets.RequestImage.TYPE, PhotoPackets.RequestImage.CODEC);

        ServerPlayNetworking.registerGlobalReceiver(PhotoPackets.RequestImage.TYPE, (payload, context) -> {
            ServerPlayer player = context.player();
            long now = System.nanoTime();
            if (now < REQUESTS.getOrDefault(player.getUUID(), 0L)) return;
            // The 100 ms window is set before the queue and visibility checks, so a rejected
            // request still delays the next one.
            REQUESTS.put(player.getUUID(), now + 100_000_000L);
            ArrayDeque<Transfer> queue = QUEUES.get(player.getUUID());
            if (queue != null && (queue.size() >= 4 || queue.stream().anyMatch(item -> item.id.equals(payload.id())))) return;
            if (!visible(player, payload.id())) return;
            try {
                // A load failure is only logged and nothing is queued, so the client gets no reply
                // for that id.
                send(player, payload.id(), PhotoImages.load(player.level(), payload.id()));
            } catch (IOException error) {
                Meowmories.LOGGER.warn("Photo {} is missing or damaged", payload.id());
            }
        });

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                ArrayDeque<Transfer> queue = QUEUES.get(player.getUUID());
                int sent = 0;
                // sent++ < 8 compares before incrementing, so at most eight slices go out per
                // player per tick, possibly finishing one image and starting the next.
                while (queue != null && !queue.isEmpty() && sent++ < 8) {
                    Transfer transfer = queue.peek();
                    // Slices are CHUNK_BYTES long except the last, which stops at the image end,
                    // so an image of n bytes takes ceil(n / CHUNK_BYTES) slices.
                    int end = Math.min(transfer.offset + PhotoLayout.CHUNK_BYTES, transfer.image.rgb().length);
                    ServerPlayNetworking.send(player, new PhotoPackets.ImageChunk(transfer.id, transfer.image.size(), transfer.offset,
                            Arrays.copyOfRange(transfer.image.rgb(), transfer.offset, end)));
                    transfer.offset = end;
                    if (transfer.offset == transfer.image.rgb().length) queue.remove();
                }
                if (queue != null && queue.isEmpty()) QUEUES.remove(player.getUUID());
            }
        });

        ServerPlayConnectionEvents.DISCONNECT.register((listener, server) -> {
            UUID id = listener.getPlayer().getUUID();
            QUEUES.remove(id);
            REQUESTS.remove(id);
        });
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            QUEUES.clear();
            REQUESTS.clear();
        });
    }

    private static boolean matches(ItemStack stack, UUID id) {
        return stack.is(ModItems.CAT_PHOTO) && id.equals(PhotoImages.id(stack));
    }

    /**
     * Accepts the id if a matching cat photo is in the open menu, inventory or offhand, in an item
     * frame or dropped item within 48 blocks of the player's box, or in either hand of a player
     * within 48 blocks.
     */
    private static boolean visible(ServerPlayer player, UUID id) {
        if (player.containerMenu.slots.stream().anyMatch(slot -> matches(slot.getItem(), id))) return true;
        if (player.inventoryMenu.slots.stream().anyMatch(slot -> matches(slot.getItem(), id))) return true;
        if (matches(player.getOffhandItem(), id)) return true;

        AABB box = player.getBoundingBox().inflate(48.0);
        if (!player.level().getEntitiesOfClass(ItemFrame.class, box, frame -> matches(frame.getItem(), id)).isEmpty()) return true;
        if (!player.level().getEntitiesOfClass(ItemEntity.class, box, item -> matches(item.getItem(), id)).isEmpty()) return true;
        return player.level().players().stream().anyMatch(other -> other.distanceToSqr(player) <= 48.0 * 48.0
                && (matches(other.getMainHandItem(), id) || matches(other.getOffhandItem(), id)));
    }

    public static void send(ServerPlayer player, UUID id, PhotoImage image) {
        ArrayDeque<Transfer> queue = QUEUES.computeIfAbsent(player.getUUID(), ignored -> new ArrayDeque<>());
        // Same limits as the request handler, so sends from elsewhere cannot grow a queue past
        // four or repeat an id; a refused send is dropped silently.
        if (queue.size() >= 4 || queue.stream().anyMatch(item -> item.id.equals(id))) return;
        queue.add(new Transfer(id, image));
    }

    private static final class Transfer {
        final UUID id;
        final PhotoImage image;
        /**
         * Index of the next byte to send; equals rgb().length exactly when the transfer is
         * removed.
         */
        int offset;

        Transfer(UUID id, PhotoImage image) {
            this.id = id;
            this.image = image;
        }
    }
}
