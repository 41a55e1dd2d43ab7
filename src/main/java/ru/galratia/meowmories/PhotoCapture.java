/*
 * Runs the server side of a camera shot and serves photo map data to players. begin records one
 * pending shot per player, with a random token, a 60 second deadline and a PhotoUpload sized for
 * the camera, then asks the client for the pixels. Each Pixels part goes to finish, which rechecks
 * the player, camera and film before feeding the upload. Once the upload is complete, finish saves
 * the image, turns the prepared photo stack into the result, uses up film and delivers the item.
 * The PENDING, MAP_REQUEST_TIME and FREE_MODE maps are keyed by player UUID and cleared on
 * disconnect, and a per-tick task fails expired shots.
 */
package ru.galratia.meowmories;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundMapItemDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

/**
 * Server-side workflow of a camera shot. The server asks the client for the pixels of the shot,
 * collects the uploaded parts and saves the finished photograph before handing out the photo item.
 */
public final class PhotoCapture {
    /**
     * PENDING holds at most one entry per player, which isPending uses to make begin ignore a
     * second shot.
     */
    private static final Map<UUID, Pending> PENDING = new HashMap<>();
    /**
     * MAP_REQUEST_TIME stores, for each player, the nanoTime before which further map requests are
     * dropped.
     */
    private static final Map<UUID, Long> MAP_REQUEST_TIME = new HashMap<>();
    /**
     * FREE_MODE holds the players whose last SetMode packet asked for free mode, and is read
     * through isFreeMode.
     */
    private static final Set<UUID> FREE_MODE = new HashSet<>();

    private PhotoCapture() {
    }

    /**
     * Must run once during setup. It registers the payload types before the receivers that handle
     * them.
     */
    public static void initialize() {
        PhotoTransfer.initialize();
        PayloadTypeRegistry.clientboundPlay().register(PhotoPackets.Capture.TYPE, PhotoPackets.Capture.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(PhotoPackets.Feedback.TYPE, PhotoPackets.Feedback.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(PhotoPackets.Pixels.TYPE, PhotoPackets.Pixels.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(PhotoPackets.RequestMap.TYPE, PhotoPackets.RequestMap.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(PhotoPackets.SetMode.TYPE, PhotoPackets.SetMode.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(
                PhotoPackets.SetMode.TYPE,
                (payload, context) -> {
                    UUID id = context.player().getUUID();
                    if (payload.free()) {
                        FREE_MODE.add(id);
                    } else {
                        FREE_MODE.remove(id);
                    }
                });
        ServerPlayNetworking.registerGlobalReceiver(
                PhotoPackets.Pixels.TYPE,
                (payload, context) -> finish(context.player(), payload));
        ServerPlayNetworking.registerGlobalReceiver(
                PhotoPackets.RequestMap.TYPE,
                (payload, context) -> {
                    ServerPlayer player = context.player();
                    long now = System.nanoTime();
                    // Negative ids are ignored, and so is any request arriving less than 20 ms
                    // (20,000,000 ns) after the last accepted one. For example, with an accepted
                    // request at t, one at t+10 ms is dropped and one at t+25 ms is served. A
                    // dropped request does not push the deadline back.
                    if (payload.id() < 0
                            || now < MAP_REQUEST_TIME.getOrDefault(player.getUUID(), 0L)) {
                        return;
                    }
                    MAP_REQUEST_TIME.put(player.getUUID(), now + 20_000_000L);
                    MapId id = new MapId(payload.id());
                    // A map is served only if the player can see it: either some slot of the open
                    // container menu holds a cat photo referencing it, or an item frame within 48
                    // blocks of the player's bounding box shows an item that references it.
                    boolean visible = player.containerMenu.slots.stream()
                            .anyMatch(slot -> slot.getItem().is(ModItems.CAT_PHOTO)
                                    && PhotoMaps.contains(slot.getItem(), payload.id()));
                    if (!visible) {
                        visible = player.level().getEntitiesOfClass(
                                        ItemFrame.class,
                                        player.getBoundingBox().inflate(48.0),
                                        frame -> PhotoMaps.contains(frame.getItem(), payload.id()))
                                .stream().findAny().isPresent();
                    }
                    if (visible) {
                        sendMap(player, id);
                    }
                });
        // On disconnect, all three maps are cleared, and any pending shot is dropped without
        // sending feedback.
        ServerPlayConnectionEvents.DISCONNECT.register(
                (handler, server) -> {
                    PENDING.remove(handler.getPlayer().getUUID());
                    MAP_REQUEST_TIME.remove(handler.getPlayer().getUUID());
                    FREE_MODE.remove(handler.getPlayer().getUUID());
                });
        ServerTickEvents.END_SERVER_TICK.register(
                server -> {
                    // removeIf on the values view removes entries from PENDING itself, and each
                    // expired entry sends FAILED to its player first.
                    PENDING.values().removeIf(
                            pending -> {
                                if (System.nanoTime() < pending.expires) {
                                    return false;
                                }
                                feedback(pending.player, pending.token, PhotoPackets.Result.FAILED);
                                return true;
                            });
                    // Every 40 ticks, about two seconds, photos in nearby frames that keep their
                    // map tiles without it lose their MAP_ID, so the frame does not render one map
                    // over the photo.
                    if (server.getTickCount() % 40 == 0) {
                        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                            for (var frame : player.level().getEntitiesOfClass(
                                    ItemFrame.class,
                                    player.getBoundingBox().inflate(48.0))) {
                                ItemStack stack = frame.getItem();
                                ItemStack copy = stack.copy();
                                copy.remove(DataComponents.MAP_ID);
                                // The check runs on the copy, so MAP_ID is stripped only when the
                                // photo still references its tiles without it. Frames that have
                                // already been stripped fail the has check and are not reset on
                                // later passes.
                                if (PhotoMaps.ids(copy).length > 0
                                        && stack.has(DataComponents.MAP_ID)) {
                                    frame.setItem(copy, false);
                                }
                            }
                        }
                    }
                });
    }

    public static boolean isPending(ServerPlayer player) {
        return PENDING.containsKey(player.getUUID());
    }

    public static boolean isFreeMode(ServerPlayer player) {
        return FREE_MODE.contains(player.getUUID());
    }

    /**
     * Does nothing if a shot is already pending. If the client cannot receive Capture packets, it
     * reports FAILED under NOTICE_TOKEN and stores nothing. Otherwise it stores the pending shot
     * with a deadline of nanoTime plus 60,000,000,000 ns, which is 60 s.
     */
    public static void begin(
            ServerPlayer player,
            InteractionHand hand,
            ItemStack camera,
            ItemStack photo,
            CameraType type,
            int quality) {
        if (isPending(player)) {
            return;
        }
        if (!ServerPlayNetworking.canSend(player, PhotoPackets.Capture.TYPE)) {
            feedback(player, PhotoPackets.NOTICE_TOKEN, PhotoPackets.Result.FAILED);
            return;
        }
        UUID token = UUID.randomUUID();
        PENDING.put(player.getUUID(),
                new Pending(token, player, hand, camera, photo, type, quality, player.level(),
                        System.nanoTime() + 60_000_000_000L, new PhotoUpload(type.photoSize())));
        // The pending entry is stored before the request is sent, so the client's reply always
        // finds it.
        ServerPlayNetworking.send(player, new PhotoPackets.Capture(token, quality, hand, type));
    }

    /**
     * Called once for each uploaded part. A part that does not finish the upload leaves the shot
     * pending, and any failed check removes it and sends FAILED.
     */
    private static void finish(ServerPlayer player, PhotoPackets.Pixels payload) {
        Pending pending = PENDING.get(player.getUUID());
        // A part with an unknown or stale token is ignored silently, and the current pending shot
        // stays in place.
        if (pending == null || !pending.token.equals(payload.token())) {
            return;
        }
        ItemStack film = CameraFilm.find(player, pending.type);
        // The camera is compared by reference, so the shot is aborted if the hand no longer holds
        // that exact stack. It is also aborted on expiry, death, spectator mode, a level change,
        // or missing film outside creative mode.
        if (System.nanoTime() > pending.expires
                || !player.isAlive()
                || player.isSpectator()
                || player.level() != pending.level
                || player.getItemInHand(pending.hand) != pending.camera
                || (!player.isCreative() && film.isEmpty())) {
            PENDING.remove(player.getUUID());
            feedback(player, pending.token, PhotoPackets.Result.FAILED);
            return;
        }

        // A part the upload rejects ends the whole shot.
        if (!pending.upload.accept(payload.offset(), payload.colors())) {
            PENDING.remove(player.getUUID());
            feedback(player, pending.token, PhotoPackets.Result.FAILED);
            return;
        }
        if (!pending.upload.complete()) {
            return;
        }
        // The entry is removed before the save, so a save failure below does not leave the player
        // stuck in the pending state.
        PENDING.remove(player.getUUID());
        byte[] image = pending.upload.image();
        int size = pending.type.photoSize();
        ServerLevel level = player.level();
        PhotoImage photoImage = new PhotoImage(size, pending.quality, image);
        UUID photoId;
        try {
            photoId = PhotoImages.save(level, photoImage);
        } catch (IOException exception) {
            Meowmories.LOGGER.error("Cannot save photograph", exception);
            feedback(player, pending.token, PhotoPackets.Result.FAILED);
            return;
        }
        // The pending photo stack is modified in place: the saved image id and size are attached
        // and its model is switched.
        ItemStack newPhoto = pending.photo;
        PhotoImages.attach(newPhoto, photoId, size);
        newPhoto.set(DataComponents.ITEM_MODEL, Meowmories.id("real_photo"));
        // Professional and modular cameras produce a finished photo, while compact and film
        // cameras produce a negative through toNegative.
        boolean negative = pending.type != CameraType.PROFESSIONAL && pending.type != CameraType.MODULAR;
        if (negative) {
            newPhoto = PhotoData.toNegative(newPhoto);
        }

        // Film is used up only after the image is saved, and creative players use none.
        if (!player.isCreative()) {
            film.shrink(1);
        }
        // A negative first tries the film pouch, then the inventory, and is dropped at the player
        // with a message if both fail.
        boolean filmPouchStored = negative && FilmPouchStorage.storeAfterShot(player, newPhoto);
        if (!filmPouchStored && !player.getInventory().add(newPhoto)) {
            player.spawnAtLocation(level, newPhoto);
            player.sendOverlayMessage(Component.translatable("message.meowmories.photo_dropped"));
        }
        player.getInventory().setChanged();
        player.getCooldowns().addCooldown(
                pending.camera,
                CameraModules.cooldown(pending.type, pending.camera));
        // A quality above zero counts toward the photo advancements, while zero or less awards
        // only root and free_shot.
        if (pending.quality > 0) {
            ModAdvancements.onPhotoTaken(player, pending.quality, pending.type);
        } else {
            ModAdvancements.award(player, "root");
            ModAdvancements.award(player, "free_shot");
        }
        // With a null player, the shutter sound also reaches the shooter, at volume 0.65 for
        // compact cameras and 0.8 for the others.
        level.playSound(
                null,
                player.blockPosition(),
                ModSounds.shutter(pending.type),
                SoundSource.PLAYERS,
                pending.type == CameraType.COMPACT ? 0.65F : 0.8F,
                1.0F);
        PhotographerCat.reactToPhoto(player);
        // The photo id goes to the client only for finished photos, which are the only ones whose
        // image data is then transferred.
        ServerPlayNetworking.send(
                player,
                new PhotoPackets.Feedback(
                        pending.token,
                        PhotoPackets.Result.SAVED,
                        negative,
                        negative ? null : photoId,
                        size));
        if (!negative) {
            PhotoTransfer.send(player, photoId, photoImage);
        }
    }

    /**
     * Falls back to an overlay message when the client cannot receive Feedback packets.
     */
    public static void feedback(ServerPlayer player, UUID token, PhotoPackets.Result result) {
        if (ServerPlayNetworking.canSend(player, PhotoPackets.Feedback.TYPE)) {
            ServerPlayNetworking.send(
                    player, new PhotoPackets.Feedback(token, result, false, null, 0));
        } else {
            player.sendOverlayMessage(Component.translatable("message.meowmories.capture_failed"));
        }
    }

    /**
     * Sends the full contents of the given map from the player's level to the player.
     */
    public static void sendMap(ServerPlayer player, MapId id) {
        var data = player.level().getMapData(id);
        if (data != null) {
            player.connection.send(new ClientboundMapItemDataPacket(
                    id, data.scale, true, List.of(),
                    new MapItemSavedData.MapPatch(
                            0, 0, PhotoLayout.TILE_SIZE, PhotoLayout.TILE_SIZE, data.colors.clone())));
        }
    }

    /**
     * Sends each map id the stack references, one packet per id.
     */
    public static void sendMaps(ServerPlayer player, ItemStack stack) {
        for (int id : PhotoMaps.ids(stack)) {
            sendMap(player, new MapId(id));
        }
    }

    /**
     * Snapshot of a shot in progress. The camera and photo stacks are kept by reference for the
     * identity check and for in-place changes, and expires is an absolute nanoTime.
     */
    private record Pending(
            UUID token,
            ServerPlayer player,
            InteractionHand hand,
            ItemStack camera,
            ItemStack photo,
            CameraType type,
            int quality,
            ServerLevel level,
            long expires,
            PhotoUpload upload) {
    }
}
