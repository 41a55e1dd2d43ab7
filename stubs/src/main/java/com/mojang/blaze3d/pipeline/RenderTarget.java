// Stand-in for Minecraft's RenderTarget: the picture a frame is drawn into.
package com.mojang.blaze3d.pipeline;

import java.awt.image.BufferedImage;

public final class RenderTarget {
    public final int width;
    public final int height;
    public final BufferedImage image;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }
}
