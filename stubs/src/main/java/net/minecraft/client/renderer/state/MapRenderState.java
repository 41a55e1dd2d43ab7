// Stand-in for Minecraft's MapRenderState: the texture of one map, ready to draw.
package net.minecraft.client.renderer.state;

import net.minecraft.resources.Identifier;

public class MapRenderState {
    public Identifier texture;
}
