// Stand-in for Minecraft's TextureManager: textures by id.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class TextureManager {
    private final Map<Identifier, AbstractTexture> textures = new HashMap<>();

    public void register(Identifier id, AbstractTexture texture) {
        AbstractTexture old = textures.put(id, texture);
        if (old != null && old != texture)
            old.close();
    }

    /**
     * Unknown ids give null; Minecraft loads them from resources.
     */
    public AbstractTexture getTexture(Identifier id) {
        return textures.get(id);
    }
}
