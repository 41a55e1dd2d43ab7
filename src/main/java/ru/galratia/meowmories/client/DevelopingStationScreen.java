/*
 * Client screen for the developing station. Every extract pass redraws the panel with flat fills:
 * four slots labelled input, paper, filter and result with arrows between them, a water gauge, and
 * frames for the player inventory. Its single Develop button sends inventory button id 0 to the
 * server.
 */
package ru.galratia.meowmories.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Inventory;

import ru.galratia.meowmories.DevelopingStationBlockEntity;
import ru.galratia.meowmories.DevelopingStationMenu;

public final class DevelopingStationScreen extends AbstractContainerScreen<DevelopingStationMenu> {
    public DevelopingStationScreen(DevelopingStationMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, DevelopingStationMenu.WIDTH, DevelopingStationMenu.HEIGHT);
    }

    @Override
    protected void init() {
        super.init();
        // Button id 0 is the only action the screen sends.
        addRenderableWidget(Button.builder(Component.translatable("station.meowmories.develop"), button -> {
            if (minecraft != null && minecraft.gameMode != null) {
                minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 0);
            }
        }).bounds(leftPos + 159, topPos + 73, 79, 21).build());
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        int left = leftPos;
        int top = topPos;
        graphics.fill(left, top, left + imageWidth, top + imageHeight, 0xFF2D2628);
        graphics.fill(left + 3, top + 3, left + imageWidth - 3, top + imageHeight - 3, 0xFFDDCFBB);
        graphics.fill(left + 9, top + 26, left + 239, top + 125, 0xFF47383A);
        // The slots are 60 pixels apart, and each slot's centre (slotX+8: 30, 90, 150, 210)
        // matches its label's centerX.
        for (int slotX : new int[]{22, 82, 142, 202}) {
            graphics.fill(left + slotX - 2, top + 45, left + slotX + 18, top + 65, 0xFF191719);
            graphics.fill(left + slotX, top + 47, left + slotX + 16, top + 63, 0xFFB4A393);
        }
        // Each arrow is a 12-pixel shaft with a 3-pixel head, placed in the gap between two slots.
        for (int arrowX : new int[]{53, 113, 173}) {
            graphics.fill(left + arrowX, top + 54, left + arrowX + 12, top + 56, 0xFFD2B88B);
            graphics.fill(left + arrowX + 10, top + 52, left + arrowX + 13, top + 58, 0xFFD2B88B);
        }
        graphics.fill(left + 21, top + 89, left + 146, top + 97, 0xFF1B191C);
        // The water level is clamped to 0..MAX_WATER and scaled to at most 121 pixels. Multiplying
        // before dividing keeps precision: a full tank fills all 121 pixels, and half fills about
        // 60 after integer division.
        graphics.fill(left + 23, top + 91, left + 23 + Math.clamp(menu.water(), 0, DevelopingStationBlockEntity.MAX_WATER) * 121 / DevelopingStationBlockEntity.MAX_WATER, top + 95, 0xFF499FBE);
        graphics.fill(left + 37, top + 136, left + 211, top + 220, 0xFFB6A48E);
        // A 3x9 main grid starts at y 140 and ends at 194; the hotbar sits slightly lower at 199.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                slot(graphics, left + 43 + column * 18, top + 140 + row * 18);
            }
        }
        for (int column = 0; column < 9; column++) {
            slot(graphics, left + 43 + column * 18, top + 199);
        }
    }

    /**
     * Draws an 18-pixel dark border around a 16-pixel slot face.
     */
    private void slot(GuiGraphicsExtractor graphics, int x, int y) {
        graphics.fill(x - 1, y - 1, x + 17, y + 17, 0xFF766858);
        graphics.fill(x, y, x + 16, y + 16, 0xFFDED2BD);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, 10, 8, 0xFF252023, false);
        label(graphics, "station.meowmories.input", 30);
        label(graphics, "station.meowmories.paper", 90);
        label(graphics, "station.meowmories.filter", 150);
        label(graphics, "station.meowmories.result", 210);
        graphics.text(font, Component.translatable("station.meowmories.water",
                menu.water(), DevelopingStationBlockEntity.MAX_WATER), 21, 75, 0xFFFFFFFF, false);
        graphics.text(font, Component.translatable("station.meowmories.hint"),
                18, 101, 0xFFF5EBDD, false);
        graphics.text(font, Component.translatable("station.meowmories.water_hint"),
                18, 113, 0xFFCABBB0, false);
        graphics.text(font, playerInventoryTitle, 43, 127, 0xFF252023, false);
    }

    /**
     * Centres the translated text on centerX at a fixed row.
     */
    private void label(GuiGraphicsExtractor graphics, String key, int centerX) {
        MutableComponent text = Component.translatable(key);
        graphics.text(font, text, centerX - font.width(text) / 2, 32, 0xFFF5EBDD, false);
    }
}
