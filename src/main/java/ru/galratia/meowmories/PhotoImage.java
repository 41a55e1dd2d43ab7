/*
 * Holds a square RGB photograph, stored as three bytes per pixel row by row, with its quality, and
 * saves it as a gzip stream with a short header. The compact constructor and read both reject any
 * size other than 256 or 512, so rgb is always 196,608 or 786,432 bytes; the larger equals
 * MAX_BYTES. tint builds a new image from a cloned array and leaves this one unchanged.
 */
package ru.galratia.meowmories;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Full-colour photograph data stored independently of the 128x128 size limit of a vanilla map.
 */
public record PhotoImage(int size, int quality, byte[] rgb) {
    private static final int MAGIC = 0x4D504831;
    public static final int MAX_BYTES = 786_432;

    public PhotoImage {
        if (!PhotoLayout.supportedSize(size) || quality < 0 || quality > 3
                || rgb.length != size * size * 3) {
            throw new IllegalArgumentException("Invalid RGB photograph");
        }
    }

    /**
     * There is no bounds check of its own: x and y must lie in 0 to size-1, or the wrong pixel or
     * an array exception results. Alpha is always opaque.
     */
    public int argb(int x, int y) {
        int index = (y * size + x) * 3;
        return 0xFF000000 | (rgb[index] & 0xFF) << 16 | (rgb[index + 1] & 0xFF) << 8 | rgb[index + 2] & 0xFF;
    }

    public void write(OutputStream stream) throws IOException {
        // Inside the gzip stream come the magic int, the size int, the quality as one byte, then
        // the raw pixels. Closing the wrapper finishes the gzip trailer and also closes the given
        // stream.
        try (DataOutputStream data = new DataOutputStream(new GZIPOutputStream(stream))) {
            data.writeInt(MAGIC);
            data.writeInt(size);
            data.writeByte(quality);
            data.write(rgb);
        }
    }

    public static PhotoImage read(InputStream stream) throws IOException {
        try (DataInputStream data = new DataInputStream(new GZIPInputStream(stream))) {
            if (data.readInt() != MAGIC) throw new IOException("Unknown photograph format");
            int size = data.readInt();
            // The quality is read unsigned, so only the upper bound needs checking.
            int quality = data.readUnsignedByte();
            if (!PhotoLayout.supportedSize(size) || quality > 3) {
                throw new IOException("Invalid photograph header");
            }
            byte[] rgb = data.readNBytes(size * size * 3);
            // The pixel count must be exact and nothing may follow it, so truncated or padded
            // files are refused.
            if (rgb.length != size * size * 3 || data.read() != -1) {
                throw new IOException("Invalid photograph length");
            }
            return new PhotoImage(size, quality, rgb);
        }
    }

    /**
     * Blends the picture area toward the given colour by luminance, leaving the margin untouched.
     */
    public PhotoImage tint(int argb) {
        byte[] result = rgb.clone();
        // scale is 1 for size 256 and 2 for size 512, so the margins below are in 256-pixel units.
        // Quality 0 tints a 244-pixel square from (6, 6); other qualities tint a 232-pixel square
        // from (12, 6), which is x 24 to 487 at size 512. Blended values never pass 255, because
        // 0.52 and 0.48 add up to 1 and luma is at most 255.
        int scale = size / PhotoLayout.DEFAULT_SIZE;
        int left = (quality == 0 ? 6 : 12) * scale;
        int top = 6 * scale;
        int photoSize = (quality == 0 ? 244 : 232) * scale;
        for (int y = top; y < top + photoSize; y++) {
            for (int x = left; x < left + photoSize; x++) {
                int index = (y * size + x) * 3;
                double r = rgb[index] & 0xFF;
                double g = rgb[index + 1] & 0xFF;
                double b = rgb[index + 2] & 0xFF;
                double luma = 0.2126 * r + 0.7152 * g + 0.0722 * b;
                result[index] = (byte) Math.round(0.52 * r + 0.48 * luma * (argb >> 16 & 0xFF) / 255.0);
                result[index + 1] = (byte) Math.round(0.52 * g + 0.48 * luma * (argb >> 8 & 0xFF) / 255.0);
                result[index + 2] = (byte) Math.round(0.52 * b + 0.48 * luma * (argb & 0xFF) / 255.0);
            }
        }
        return new PhotoImage(size, quality, result);
    }
}
