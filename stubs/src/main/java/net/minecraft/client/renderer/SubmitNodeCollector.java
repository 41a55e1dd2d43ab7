// Stand-in for Minecraft's SubmitNodeCollector: records what a frame submits (geometry with its
// vertices in the pose's space, and map tiles).
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.rendertype.RenderType;

public final class SubmitNodeCollector {
    public final List<String> submitted = new ArrayList<>();
    public final List<Vector3f> vertices = new ArrayList<>();

    public void submitCustomGeometry(PoseStack pose, RenderType type, CustomGeometryRenderer renderer) {
        submitted.add(type.name() + " " + type.texture());
        renderer.render(pose.last(), new VertexConsumer() {
            @Override
            public VertexConsumer addVertex(PoseStack.Pose at, float x, float y, float z) {
                vertices.add(at.pose().transformPosition(x, y, z, new Vector3f()));
                return this;
            }

            // Colour, UV and light are dropped; only transformed positions are kept, while
            // Minecraft's consumers write them into the vertex buffer.
            @Override
            public VertexConsumer setColor(int argb) {
                return this;
            }

            @Override
            public VertexConsumer setUv(float u, float v) {
                return this;
            }

            @Override
            public VertexConsumer setLight(int light) {
                return this;
            }
        });
    }

    public void record(String submission) {
        submitted.add(submission);
    }

    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }
}
