// Stand-in for Minecraft's ChatFormatting: the text colours the mod uses.
package net.minecraft;

/**
 * Only three colours; Minecraft's enum has many more, plus formats.
 */
public enum ChatFormatting {
    GOLD, GRAY, AQUA
}
