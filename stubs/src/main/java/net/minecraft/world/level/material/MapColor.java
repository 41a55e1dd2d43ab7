// Stand-in for Minecraft's MapColor: turns a packed map colour (base * 4 + shade) into ARGB.
// The palette is a plain generated one: base 0 is transparent, the others spread over the hues.
package net.minecraft.world.level.material;

import java.awt.Color;

public final class MapColor {
    private static final float[] SHADES = {0.70F, 0.85F, 1.0F, 0.55F};

    private MapColor() {
    }

    public static int getColorFromPackedId(int packed) {
        int base = (packed & 0xFF) >> 2;
        if (base == 0)
            return 0;
        float saturation = base % 3 == 0 ? 0.25F : 0.7F;
        int rgb = Color.HSBtoRGB(base / 62F, saturation, 0.5F + 0.5F * SHADES[packed & 3]) & 0xFFFFFF;
        return 0xFF000000 | rgb;
    }
}
