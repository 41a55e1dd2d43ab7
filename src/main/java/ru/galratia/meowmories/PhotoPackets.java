/*
 * Defines the custom network payloads for captions, camera mode, captures, capture feedback, photo
 * images and map requests, each a record with a type id and a hand-written stream codec. Each
 * codec's encode writes fields in the same order its decode reads them, so changing one side means
 * changing the other. Records with compact constructors check their fields, so a decoded packet
 * with out-of-range values throws while decoding instead of reaching a handler.
 */
package ru.galratia.meowmories;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.InteractionHand;

public final class PhotoPackets {
    private PhotoPackets() {
    }

    /**
     * Caption edit for an album slot; menuId and slot travel as var-ints and are not range-checked
     * here.
     */
    public record AlbumCaption(int menuId, int slot, String text) implements CustomPacketPayload {
        public static final Type<AlbumCaption> TYPE = new Type<>(Meowmories.id("album_caption"));
        public static final StreamCodec<RegistryFriendlyByteBuf, AlbumCaption> CODEC = new StreamCodec<>() {
            @Override
            public AlbumCaption decode(RegistryFriendlyByteBuf buf) {
                // The 128 limit matches the one used when writing, so a longer string fails on
                // either side.
                return new AlbumCaption(buf.readVarInt(), buf.readVarInt(), buf.readUtf(128));
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, AlbumCaption payload) {
                buf.writeVarInt(payload.menuId).writeVarInt(payload.slot).writeUtf(payload.text, 128);
            }
        };

        @Override
        public Type<AlbumCaption> type() {
            return TYPE;
        }
    }

    public record SetMode(boolean free) implements CustomPacketPayload {
        public static final Type<SetMode> TYPE = new Type<>(Meowmories.id("set_camera_mode"));
        public static final StreamCodec<RegistryFriendlyByteBuf, SetMode> CODEC = new StreamCodec<>() {
            @Override
            public SetMode decode(RegistryFriendlyByteBuf buf) {
                return new SetMode(buf.readBoolean());
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, SetMode payload) {
                buf.writeBoolean(payload.free);
            }
        };

        @Override
        public Type<SetMode> type() {
            return TYPE;
        }
    }

    public record Capture(UUID token, int quality, InteractionHand hand, CameraType camera) implements CustomPacketPayload {
        /**
         * Quality is held to 0 through 3, the range PhotoQuality.stars can draw, while
         * PhotoQuality.calculate itself yields 1 to 3.
         */
        public Capture {
            if (quality < 0 || quality > 3) throw new IllegalArgumentException("Invalid photo quality");
        }

        public static final Type<Capture> TYPE = new Type<>(Meowmories.id("capture_v3"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Capture> CODEC = new StreamCodec<>() {
            @Override
            public Capture decode(RegistryFriendlyByteBuf buf) {
                // Enums travel by ordinal, so reordering InteractionHand or CameraType constants
                // changes what an existing peer decodes.
                return new Capture(buf.readUUID(), buf.readVarInt(), buf.readEnum(InteractionHand.class), buf.readEnum(CameraType.class));
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, Capture payload) {
                buf.writeUUID(payload.token).writeVarInt(payload.quality).writeEnum(payload.hand).writeEnum(payload.camera);
            }
        };

        @Override
        public Type<Capture> type() {
            return TYPE;
        }
    }

    public enum Result {SAVED, FAILED, NO_CAT, NO_FILM}

    public static final UUID NOTICE_TOKEN = new UUID(0L, 0L);

    /**
     * Capture outcome matched to its request by token. An image id may only come with a SAVED,
     * non-negative result whose size PhotoLayout supports; every other result must carry a null
     * image, while size is sent either way.
     */
    public record Feedback(UUID token, Result result, boolean negative, UUID image, int size) implements CustomPacketPayload {
        public Feedback {
            if (image != null && (result != Result.SAVED || negative || !PhotoLayout.supportedSize(size))) {
                throw new IllegalArgumentException("Invalid preview");
            }
        }

        public static final Type<Feedback> TYPE = new Type<>(Meowmories.id("capture_feedback_v3"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Feedback> CODEC = new StreamCodec<>() {
            @Override
            public Feedback decode(RegistryFriendlyByteBuf buf) {
                // Arguments are evaluated left to right, so reads go token, result, negative,
                // presence flag, optional image id, size, matching encode below.
                return new Feedback(buf.readUUID(), buf.readEnum(Result.class), buf.readBoolean(),
                        buf.readBoolean() ? buf.readUUID() : null, buf.readVarInt());
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, Feedback payload) {
                // The presence flag precedes the optional UUID so decode knows whether to read it.
                buf.writeUUID(payload.token).writeEnum(payload.result).writeBoolean(payload.negative)
                        .writeBoolean(payload.image != null);
                if (payload.image != null) buf.writeUUID(payload.image);
                buf.writeVarInt(payload.size);
            }
        };

        @Override
        public Type<Feedback> type() {
            return TYPE;
        }
    }

    /**
     * Asks the server for a stored photo by image id; PhotoTransfer answers with ImageChunk
     * packets.
     */
    public record RequestImage(UUID id) implements CustomPacketPayload {
        public static final Type<RequestImage> TYPE = new Type<>(Meowmories.id("request_rgb_v1"));
        public static final StreamCodec<RegistryFriendlyByteBuf, RequestImage> CODEC = new StreamCodec<>() {
            @Override
            public RequestImage decode(RegistryFriendlyByteBuf buf) {
                return new RequestImage(buf.readUUID());
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, RequestImage payload) {
                buf.writeUUID(payload.id);
            }
        };

        @Override
        public Type<RequestImage> type() {
            return TYPE;
        }
    }

    /**
     * One slice of a photo's RGB bytes; offset is where the slice starts in the full image.
     */
    public record ImageChunk(UUID id, int size, int offset, byte[] rgb) implements CustomPacketPayload {
        public ImageChunk {
            // An image of side size holds size*size*3 bytes, so a side of 128 would allow offsets
            // 0 through 49151; the slice must be non-empty and at most PhotoLayout.CHUNK_BYTES
            // long.
            if (!PhotoLayout.supportedSize(size) || offset < 0 || offset >= size * size * 3
                    || rgb.length == 0 || rgb.length > PhotoLayout.CHUNK_BYTES) throw new IllegalArgumentException("Invalid RGB chunk");
        }

        public static final Type<ImageChunk> TYPE = new Type<>(Meowmories.id("rgb_v1"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ImageChunk> CODEC = new StreamCodec<>() {
            @Override
            public ImageChunk decode(RegistryFriendlyByteBuf buf) {
                // readByteArray is capped at CHUNK_BYTES, so an oversized array is refused while
                // reading, before the constructor check.
                return new ImageChunk(buf.readUUID(), buf.readVarInt(), buf.readVarInt(), buf.readByteArray(PhotoLayout.CHUNK_BYTES));
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, ImageChunk payload) {
                buf.writeUUID(payload.id).writeVarInt(payload.size).writeVarInt(payload.offset)
                        .writeByteArray(payload.rgb);
            }
        };

        @Override
        public Type<ImageChunk> type() {
            return TYPE;
        }
    }

    /**
     * A slice of photo color data at offset; the two-argument form fixes offset at 0.
     */
    public record Pixels(UUID token, int offset, byte[] colors) implements CustomPacketPayload {
        public Pixels(UUID token, byte[] colors) {
            this(token, 0, colors);
        }

        public Pixels {
            // Offset is bounded by PhotoImage.MAX_BYTES because this packet carries no image size,
            // and colors may be empty since only its upper length is checked.
            if (offset < 0 || offset >= PhotoImage.MAX_BYTES || colors.length > PhotoLayout.CHUNK_BYTES)
                throw new IllegalArgumentException("Invalid photo chunk");
        }

        public static final Type<Pixels> TYPE = new Type<>(Meowmories.id("pixels_v3"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Pixels> CODEC = new StreamCodec<>() {
            @Override
            public Pixels decode(RegistryFriendlyByteBuf buf) {
                return new Pixels(buf.readUUID(), buf.readVarInt(), buf.readByteArray(PhotoLayout.CHUNK_BYTES));
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, Pixels payload) {
                buf.writeUUID(payload.token).writeVarInt(payload.offset).writeByteArray(payload.colors);
            }
        };

        @Override
        public Type<Pixels> type() {
            return TYPE;
        }
    }

    /**
     * Asks for map data by numeric id; the id is not validated on decode.
     */
    public record RequestMap(int id) implements CustomPacketPayload {
        public static final Type<RequestMap> TYPE = new Type<>(Meowmories.id("request_map"));
        public static final StreamCodec<RegistryFriendlyByteBuf, RequestMap> CODEC = new StreamCodec<>() {
            @Override
            public RequestMap decode(RegistryFriendlyByteBuf buf) {
                return new RequestMap(buf.readVarInt());
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, RequestMap payload) {
                buf.writeVarInt(payload.id);
            }
        };

        @Override
        public Type<RequestMap> type() {
            return TYPE;
        }
    }
}
