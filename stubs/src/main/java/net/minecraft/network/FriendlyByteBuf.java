// Stand-in for Minecraft's FriendlyByteBuf: a growable byte buffer with the game's encodings
// (var-ints, UTF strings, UUIDs, enums, byte arrays).
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/**
 * Unlike Minecraft's, which wraps a Netty ByteBuf, there are no reader or writer index accessors;
 * each read starts where the last read stopped.
 */
public class FriendlyByteBuf {
    private byte[] bytes = new byte[64];
    private int writer;
    private int reader;

    public FriendlyByteBuf writeByte(int value) {
        if (writer == bytes.length)
            bytes = Arrays.copyOf(bytes, bytes.length * 2);
        bytes[writer++] = (byte) value;
        return this;
    }

    public byte readByte() {
        if (reader >= writer)
            throw new IndexOutOfBoundsException("Read past the end of the buffer");
        return bytes[reader++];
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        return writeByte(value ? 1 : 0);
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    public FriendlyByteBuf writeLong(long value) {
        for (int shift = 56; shift >= 0; shift -= 8)
            writeByte((int) (value >>> shift));
        return this;
    }

    public long readLong() {
        long value = 0;
        for (int i = 0; i < 8; i++)
            value = value << 8 | readByte() & 0xFF;
        return value;
    }

    public FriendlyByteBuf writeVarLong(long value) {
        while ((value & ~0x7FL) != 0) {
            writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        return writeByte((int) value);
    }

    public long readVarLong() {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 64)
                throw new IllegalStateException("VarLong too big");
            byte next = readByte();
            value |= (long) (next & 0x7F) << shift;
            if ((next & 0x80) == 0)
                return value;
        }
    }

    public FriendlyByteBuf writeVarInt(int value) {
        return writeVarLong(value & 0xFFFFFFFFL);
    }

    /**
     * Reads up to ten bytes and then checks the top bits, so an over-long encoding of a small
     * value is accepted; Minecraft throws once a VarInt runs past five bytes.
     */
    public int readVarInt() {
        long value = readVarLong();
        if (value >>> 32 != 0)
            throw new IllegalStateException("VarInt too big");
        return (int) value;
    }

    public FriendlyByteBuf writeByteArray(byte[] array) {
        writeVarInt(array.length);
        for (byte value : array)
            writeByte(value);
        return this;
    }

    public byte[] readByteArray(int maxLength) {
        int length = readVarInt();
        if (length < 0 || length > maxLength)
            throw new IllegalStateException("ByteArray with size " + length + " is bigger than allowed " + maxLength);
        byte[] array = new byte[length];
        for (int i = 0; i < length; i++)
            array[i] = readByte();
        return array;
    }

    public FriendlyByteBuf writeUtf(String text, int maxLength) {
        if (text.length() > maxLength)
            throw new IllegalStateException("String too big (was " + text.length() + ", max " + maxLength + ")");
        return writeByteArray(text.getBytes(StandardCharsets.UTF_8));
    }

    public String readUtf(int maxLength) {
        String text = new String(readByteArray(maxLength * 3), StandardCharsets.UTF_8);
        if (text.length() > maxLength)
            throw new IllegalStateException("String too big (was " + text.length() + ", max " + maxLength + ")");
        return text;
    }

    public FriendlyByteBuf writeUUID(UUID id) {
        return writeLong(id.getMostSignificantBits()).writeLong(id.getLeastSignificantBits());
    }

    public UUID readUUID() {
        return new UUID(readLong(), readLong());
    }

    public FriendlyByteBuf writeEnum(Enum<?> value) {
        return writeVarInt(value.ordinal());
    }

    public <T extends Enum<T>> T readEnum(Class<T> type) {
        return type.getEnumConstants()[readVarInt()];
    }
}
