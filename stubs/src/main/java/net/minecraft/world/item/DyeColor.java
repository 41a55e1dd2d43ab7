// Stand-in for Minecraft's DyeColor: the sixteen dye colours, by name, with a plain RGB colour each.
package net.minecraft.world.item;

public enum DyeColor {
    /**
     * These colours are the stub's own and differ from the game's dye colours.
     */
    WHITE(0xFFFFFF), ORANGE(0xF08020), MAGENTA(0xC040C0), LIGHT_BLUE(0x60A0E0), YELLOW(0xF0E040), LIME(0x80D020),
    PINK(0xF0A0B0), GRAY(0x505050), LIGHT_GRAY(0xA0A0A0), CYAN(0x209090), PURPLE(0x8030B0), BLUE(0x3040A0),
    BROWN(0x805030), GREEN(0x507020), RED(0xB03030), BLACK(0x202020);

    private final int rgb;

    DyeColor(int rgb) {
        this.rgb = rgb;
    }

    public String getName() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }

    public int getTextureDiffuseColor() {
        return 0xFF000000 | rgb;
    }

    public static DyeColor byName(String name, DyeColor fallback) {
        for (DyeColor color : values())
            if (color.getName().equals(name))
                return color;
        return fallback;
    }
}
