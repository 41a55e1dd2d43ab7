// Stand-in for Fabric API's HudElementRegistry: hud elements drawn after the vanilla ones.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private HudElementRegistry() {
    }

    /**
     * The id is ignored here; Fabric API keys each element by it.
     */
    public static void addLast(Identifier id, HudElement element) {
        Minecraft.getInstance().gui.elements.add(element);
    }
}
