/*
 * Layout rules for a photograph kept at one byte per pixel and cut into 128x128 map tiles, where
 * size 256 gives a 2x2 grid and 512 a 4x4 grid. grid turns a tile count of 1, 4 or 16 into the
 * grid side and gives 0 for any other count.
 */
package ru.galratia.meowmories;

/** Pure layout helpers for a photograph assembled from 128x128 map tiles. */
public final class PhotoLayout {
    public static final int TILE_SIZE = 128;
    public static final int DEFAULT_SIZE = 256;
    public static final int MAX_SIZE = 512;
    public static final int CHUNK_BYTES = TILE_SIZE * TILE_SIZE;

    private PhotoLayout() {
    }

    public static boolean supportedSize(int size) {
        return size == DEFAULT_SIZE || size == MAX_SIZE;
    }

    public static int grid(int tileCount) {
        return switch (tileCount) {
            case 1 -> 1;
            case 4 -> 2;
            case 16 -> 4;
            default -> 0;
        };
    }

    /**
     * Tiles are numbered row by row: at size 512 the grid is 4, so index 6 starts at x 256, y 128.
     * Each of the 128 rows is copied as one block into a 16,384-byte tile.
     */
    public static byte[] tile(byte[] photo, int size, int index) {
        if (!supportedSize(size) || photo.length != size * size) {
            throw new IllegalArgumentException("Invalid photo dimensions");
        }
        int grid = size / TILE_SIZE;
        if (index < 0 || index >= grid * grid) {
            throw new IllegalArgumentException("Invalid tile");
        }
        byte[] result = new byte[CHUNK_BYTES];
        int startX = index % grid * TILE_SIZE;
        int startY = index / grid * TILE_SIZE;
        for (int y = 0; y < TILE_SIZE; y++) {
            System.arraycopy(photo, (startY + y) * size + startX, result, y * TILE_SIZE, TILE_SIZE);
        }
        return result;
    }
}
