// Stand-in for Minecraft's GuiGraphicsExtractor: paints GUI fills, outlines, text and textures
// into the frame's picture, and records the text, blits and tooltips of the frame.
package net.minecraft.client.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import standin.Game;

public final class GuiGraphicsExtractor {
    private final Graphics2D g;
    private final int width;
    private final int height;
    public final List<String> texts = new ArrayList<>();
    public final List<String> blits = new ArrayList<>();
    public List<Component> tooltip = List.of();

    public GuiGraphicsExtractor(BufferedImage image) {
        g = image.createGraphics();
        g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9));
        width = image.getWidth();
        height = image.getHeight();
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public void translate(int x, int y) {
        g.translate(x, y);
    }

    public void fill(int x0, int y0, int x1, int y1, int argb) {
        g.setColor(new Color(argb, true));
        g.fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0));
    }

    public void outline(int x, int y, int w, int h, int argb) {
        fill(x, y, x + w, y + 1, argb);
        fill(x, y + h - 1, x + w, y + h, argb);
        fill(x, y + 1, x + 1, y + h - 1, argb);
        fill(x + w - 1, y + 1, x + w, y + h - 1, argb);
    }

    public void text(Font font, Component text, int x, int y, int argb, boolean shadow) {
        text(font, text.getString(), x, y, argb, shadow);
    }

    public void text(Font font, String text, int x, int y, int argb, boolean shadow) {
        texts.add(text);
        if (shadow) {
            g.setColor(new Color(argb & 0xFF000000 | (argb & 0xFCFCFC) >> 2, true));
            g.drawString(text, x + 1, y + 8);
        }
        g.setColor(new Color(argb, true));
        g.drawString(text, x, y + 7);
    }

    public void centeredText(Font font, Component text, int x, int y, int argb) {
        text(font, text, x - font.width(text) / 2, y, argb, true);
    }

    /** Draws the part u0..u1, v0..v1 (0 to 1) of a registered texture into the rectangle. */
    public void blit(Identifier texture, int x0, int y0, int x1, int y1, float u0, float u1, float v0, float v1) {
        blits.add(texture + " " + x0 + " " + y0 + " " + x1 + " " + y1);
        if (!(Minecraft.getInstance().getTextureManager().getTexture(texture) instanceof DynamicTexture dynamic))
            return;
        NativeImage pixels = dynamic.getPixels();
        g.drawImage(pixels.toBufferedImage(), x0, y0, x1, y1, (int) (u0 * pixels.getWidth()), (int) (v0 * pixels.getHeight()),
                (int) (u1 * pixels.getWidth()), (int) (v1 * pixels.getHeight()), null);
    }

    /**
     * A new scissor replaces the old one and disableScissor clears all clipping, whereas Minecraft
     * keeps a stack that intersects nested areas and restores the outer one.
     */
    public void enableScissor(int x0, int y0, int x1, int y1) {
        g.setClip(x0, y0, x1 - x0, y1 - y0);
    }

    public void disableScissor() {
        g.setClip(null);
    }

    /**
     * These tooltip setters ignore font, x and y: the lines are drawn by finish at the top left,
     * not near the given point as in Minecraft.
     */
    public void setTooltipForNextFrame(Font font, ItemStack stack, int x, int y) {
        tooltip = Game.tooltip(stack);
    }

    public void setTooltipForNextFrame(Component text, int x, int y) {
        tooltip = List.of(text);
    }

    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
        tooltip = List.copyOf(lines);
    }

    /** Ends the frame: draws the tooltip of the frame, if any, in the top left corner. */
    public void finish() {
        g.setTransform(new java.awt.geom.AffineTransform());
        g.setComposite(AlphaComposite.SrcOver);
        for (int line = 0; line < tooltip.size(); line++)
            text(null, tooltip.get(line), 4, 4 + line * 10, 0xFFFFFFFF, true);
        g.dispose();
    }
}
