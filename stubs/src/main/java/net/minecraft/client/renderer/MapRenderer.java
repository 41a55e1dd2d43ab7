// Stand-in for Minecraft's MapRenderer: keeps a texture of each map's colours and submits it (with
// the corner where the map's first row and column start, in the pose's space).
package net.minecraft.client.renderer;

import org.joml.Vector3f;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.MapRenderState;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

public final class MapRenderer {
    public void extractRenderState(MapId id, MapItemSavedData data, MapRenderState state) {
        NativeImage image = new NativeImage(128, 128, false);
        for (int i = 0; i < data.colors.length; i++)
            image.setPixel(i % 128, i / 128, MapColor.getColorFromPackedId(data.colors[i] & 0xFF));
        state.texture = Identifier.withDefaultNamespace("map/" + id.id());
        Minecraft.getInstance().getTextureManager().register(state.texture, new DynamicTexture(() -> "map " + id.id(), image));
    }

    /**
     * Only the texture and one corner are recorded; decorations and the active and light arguments
     * are ignored, unlike the game.
     */
    public void render(MapRenderState state, PoseStack pose, SubmitNodeCollector collector, boolean active, int light) {
        collector.record("map " + state.texture);
        collector.vertices.add(pose.last().pose().transformPosition(0, 0, 0, new Vector3f()));
    }
}
