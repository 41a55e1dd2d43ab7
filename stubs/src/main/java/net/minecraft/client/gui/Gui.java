// Stand-in for Minecraft's Gui: the open screen, the hud (which can be hidden) and its elements.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.screens.Screen;

public final class Gui {
    public final Hud hud = new Hud();
    public final List<HudElement> elements = new ArrayList<>();
    Screen screen;

    public Screen screen() {
        return screen;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
    }

    /**
     * Draws only a crosshair and the elements, which get partial tick 1, not the frame's as in
     * Minecraft.
     */
    public void render(GuiGraphicsExtractor graphics) {
        if (hud.isHidden())
            return;
        int x = graphics.guiWidth() / 2;
        int y = graphics.guiHeight() / 2;
        graphics.fill(x - 4, y, x + 5, y + 1, 0xFFFFFFFF);
        graphics.fill(x, y - 4, x + 1, y + 5, 0xFFFFFFFF);
        elements.forEach(element -> element.render(graphics, DeltaTracker.ONE));
    }

    public static final class Hud {
        private boolean hidden;

        public boolean isHidden() {
            return hidden;
        }

        public void toggle() {
            hidden = !hidden;
        }
    }
}
