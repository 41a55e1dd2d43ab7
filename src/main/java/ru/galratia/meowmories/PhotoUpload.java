/*
 * Collects a size×size RGB image from slices that must arrive in order and cover it exactly.
 */
package ru.galratia.meowmories;

public final class PhotoUpload {
    private final byte[] image;
    private int received;

    public PhotoUpload(int size) {
        if (!PhotoLayout.supportedSize(size)) throw new IllegalArgumentException("Invalid photo size");
        image = new byte[size * size * 3];
    }

    public boolean accept(int offset, byte[] chunk) {
        // Each slice must be a full CHUNK_BYTES, or exactly the remainder for the last; a wrong
        // offset or length, or any slice after completion, returns false and changes nothing.
        int expected = Math.min(PhotoLayout.CHUNK_BYTES, image.length - received);
        if (complete() || offset != received || chunk.length == 0 || chunk.length != expected) return false;
        System.arraycopy(chunk, 0, image, received, chunk.length);
        received += chunk.length;
        return true;
    }

    public boolean complete() {
        return received == image.length;
    }

    public byte[] image() {
        if (!complete()) throw new IllegalStateException("Incomplete photograph");
        return image;
    }
}
