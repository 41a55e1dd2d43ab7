/*
 * Client screen for the film pouch. It draws a frame for every menu slot, tinting locked ones
 * amber, and labels the frame count against FilmPouchStorage.CAPACITY with a hint line.
 */
package ru.galratia.meowmories.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

import ru.galratia.meowmories.FilmPouchMenu;
import ru.galratia.meowmories.FilmPouchStorage;

public final class FilmPouchScreen extends AbstractContainerScreen<FilmPouchMenu> {
    public FilmPouchScreen(FilmPouchMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, FilmPouchMenu.WIDTH, FilmPouchMenu.HEIGHT);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        int left = leftPos;
        int top = topPos;
        graphics.fill(left, top, left + imageWidth, top + imageHeight, 0xFF352824);
        graphics.fill(left + 2, top + 2, left + imageWidth - 2, top + imageHeight - 2, 0xFFDAC9AA);
        graphics.fill(left + 4, top + 31, left + imageWidth - 4, top + 92, 0xFF846147);
        // Iterates all menu slots, so the player inventory slots get frames here as well.
        for (Slot slot : menu.slots) {
            int x = left + slot.x;
            int y = top + slot.y;
            graphics.fill(x - 1, y - 1, x + 17, y + 17, 0xFF69513D);
            // Locked slots use an amber fill so they stand out from normal ones.
            graphics.fill(x, y, x + 16, y + 16, menu.isLocked(slot) ? 0xFFC79555 : 0xFFF0DFC1);
        }
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, 8, 7, 0xFF352824, false);
        // The count is drawn as frameCount out of CAPACITY in a darker brown under the title.
        graphics.text(font, Component.translatable("pouch.meowmories.count",
                menu.frameCount(), FilmPouchStorage.CAPACITY), 8, 20, 0xFF6D4C32, false);
        graphics.text(font, Component.translatable("pouch.meowmories.auto"),
                8, 95, 0xFF496646, false);
        graphics.text(font, playerInventoryTitle, 8, 108, 0xFF352824, false);
    }
}
