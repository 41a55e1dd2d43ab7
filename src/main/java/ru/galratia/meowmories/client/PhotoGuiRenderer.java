package ru.galratia.meowmories.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.state.MapRenderState;

import ru.galratia.meowmories.PhotoLayout;

/** Draws a photo state into a square of a screen: one texture, or its grid of map tiles. */
public final class PhotoGuiRenderer {
    private PhotoGuiRenderer() {
    }

    public static void drawPhoto(GuiGraphicsExtractor graphics, RealPhotoRenderer.PhotoState state, int x, int y, int size) {
        if (state.texture() != null) {
            graphics.blit(state.texture(), x, y, x + size, y + size, 0, 1, 0, 1);
            return;
        }
        // A grid of 0 draws nothing, which keeps the divisions below from dividing by zero.
        int grid = PhotoLayout.grid(state.tiles().length);
        // Tiles go row by row from the top left; tiles whose map has not arrived are skipped.
        for (int i = 0; grid > 0 && i < state.tiles().length; i++) {
            MapRenderState tile = state.tiles()[i];
            if (tile == null || tile.texture == null) {
                continue;
            }
            // Edges come from the next tile's index, so tiles meet without gaps; size 100 with
            // grid 3 gives edges 0, 33, 66, 100.
            int left = x + i % grid * size / grid;
            int top = y + i / grid * size / grid;
            graphics.blit(tile.texture, left, top, x + (i % grid + 1) * size / grid, y + (i / grid + 1) * size / grid, 0, 1, 0, 1);
        }
    }
}
