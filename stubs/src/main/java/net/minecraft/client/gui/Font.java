// Stand-in for Minecraft's Font: a fixed-width font, 6 pixels a character.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

/**
 * Every character is 6 wide; Minecraft's font measures each glyph.
 */
public final class Font {
    public int width(String text) {
        return text.codePointCount(0, text.length()) * 6;
    }

    public int width(Component text) {
        return width(text.getString());
    }
}
