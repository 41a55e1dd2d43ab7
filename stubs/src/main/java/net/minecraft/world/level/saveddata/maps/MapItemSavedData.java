// Stand-in for Minecraft's MapItemSavedData: the 128 x 128 packed colours of one map.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class MapItemSavedData {
    public final byte scale;
    public final boolean locked;
    public byte[] colors = new byte[128 * 128];

    private MapItemSavedData(byte scale, boolean locked) {
        this.scale = scale;
        this.locked = locked;
    }

    public static MapItemSavedData createFresh(double x, double z, byte scale, boolean trackingPosition,
            boolean unlimitedTracking, ResourceKey<Level> dimension) {
        // Position, tracking flags and dimension are ignored; Minecraft stores a grid-aligned
        // centre and these settings.
        return new MapItemSavedData(scale, false);
    }

    public MapItemSavedData locked() {
        MapItemSavedData copy = new MapItemSavedData(scale, true);
        copy.colors = colors.clone();
        return copy;
    }

    public void setDirty() {
    }

    public record MapPatch(int startX, int startY, int width, int height, byte[] mapColors) {
        public void applyToMap(MapItemSavedData data) {
            for (int x = 0; x < width; x++)
                for (int y = 0; y < height; y++)
                    data.colors[startX + x + (startY + y) * 128] = mapColors[x + y * width];
        }
    }
}
