// Stand-in for Minecraft's Screenshot: hands over a copy of the render target.
package net.minecraft.client;

import java.util.function.Consumer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

public final class Screenshot {
    private Screenshot() {
    }

    public static void takeScreenshot(RenderTarget target, Consumer<NativeImage> consumer) {
        consumer.accept(NativeImage.of(target.image));
    }
}
