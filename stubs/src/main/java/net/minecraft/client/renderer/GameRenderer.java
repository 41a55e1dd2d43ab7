// Stand-in for Minecraft's GameRenderer: renders one frame into the main render target: a plain
// world picture (sky over ground, each entity in view as a box projected with the field of view),
// the items in hand and in item frames, the hud and the open screen (with the mouse pointer at
// mouseX, mouseY).
package net.minecraft.client.renderer;

import java.awt.Color;
import java.awt.Graphics2D;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.phys.Vec3;

public class GameRenderer {
    private final Minecraft minecraft;
    private final RenderTarget mainRenderTarget;
    private final Camera camera = new Camera();
    public final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer();
    public float lastFov;
    /** Host wiring: where the mouse points on the screen, in GUI pixels. */
    public int mouseX;
    public int mouseY;
    public GuiGraphicsExtractor lastGui;
    public SubmitNodeCollector lastSubmissions = new SubmitNodeCollector();

    public GameRenderer(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.mainRenderTarget = new RenderTarget(width, height);
    }

    public RenderTarget mainRenderTarget() {
        return mainRenderTarget;
    }

    /**
     * Gives the fov option unchanged, or 70 when the setting is off, and ignores camera and
     * partialTick; Minecraft's getFov also scales the option by the eased fov modifier and narrows
     * it with the camera in water or lava.
     */
    private float getFov(Camera camera, float partialTick, boolean useFovSetting) {
        return useFovSetting ? minecraft.options.fov : 70.0F;
    }

    public void render(DeltaTracker deltaTracker, boolean renderLevel) {
        lastFov = getFov(camera, deltaTracker.getGameTimeDeltaPartialTick(), true);
        lastSubmissions = new SubmitNodeCollector();
        if (renderLevel && minecraft.player != null && minecraft.level != null) {
            drawWorld();
            itemInHandRenderer.renderHandsWithItems(minecraft.player, new PoseStack(), lastSubmissions);
            for (Entity entity : minecraft.level.entities())
                if (entity instanceof ItemFrame frame) {
                    PoseStack pose = new PoseStack();
                    pose.translate(frame.getX(), frame.getY(), frame.getZ());
                    itemInHandRenderer.submitItem(frame.getItem(), pose, lastSubmissions, 15728880);
                }
        }
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(mainRenderTarget.image);
        minecraft.gui.render(graphics);
        if (minecraft.gui.screen() != null)
            minecraft.gui.screen().extractRenderState(graphics, mouseX, mouseY, deltaTracker.getGameTimeDeltaPartialTick());
        graphics.finish();
        lastGui = graphics;
    }

    private void drawWorld() {
        int width = mainRenderTarget.width;
        int height = mainRenderTarget.height;
        double scale = height / 2.0 / Math.tan(Math.toRadians(lastFov) / 2);
        Vec3 eye = minecraft.player.getEyePosition();
        Vec3 forward = minecraft.player.getViewVector(1.0F);
        Vec3 right = new Vec3(-forward.z, 0, forward.x).normalize();
        Vec3 up = new Vec3(right.y * forward.z - right.z * forward.y, right.z * forward.x - right.x * forward.z,
                right.x * forward.y - right.y * forward.x);
        Graphics2D g = mainRenderTarget.image.createGraphics();
        int horizon = (int) Math.max(0, Math.min(height, height / 2.0 - Math.tan(Math.toRadians(minecraft.player.getXRot())) * scale));
        g.setColor(new Color(0x8DB8F0));
        g.fillRect(0, 0, width, horizon);
        g.setColor(new Color(0x5C8A3C));
        g.fillRect(0, horizon, width, height - horizon);
        for (Entity entity : minecraft.level.entities()) {
            Vec3 offset = entity.getBoundingBox().getCenter().subtract(eye);
            double depth = offset.dot(forward);
            if (depth < 0.1)
                continue;
            double x = width / 2.0 + offset.dot(right) / depth * scale;
            double y = height / 2.0 - offset.dot(up) / depth * scale;
            double w = (entity.getBoundingBox().maxX() - entity.getBoundingBox().minX()) / depth * scale;
            double h = (entity.getBoundingBox().maxY() - entity.getBoundingBox().minY()) / depth * scale;
            g.setColor(new Color(entity instanceof Cat cat ? 0xC08040 ^ cat.getVariant().value().name().hashCode() & 0x3F3F3F : 0x806040));
            g.fillRect((int) (x - w / 2), (int) (y - h / 2), (int) Math.max(1, w), (int) Math.max(1, h));
        }
        g.dispose();
    }
}
