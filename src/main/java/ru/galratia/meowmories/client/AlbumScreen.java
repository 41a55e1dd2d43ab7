/*
 * Client screen for the album menu, showing two photos per spread with a caption box under each
 * and page-turn buttons. Page turns go to the server as inventory button clicks (0 back, 1
 * forward). Caption edits go as AlbumCaption packets carrying the absolute photo index. The screen
 * keeps no page of its own: showPage compares menu.page() with shownPage on every background pass
 * and refills the captions when it changes. The updating flag keeps that refill from sending
 * packets back. While a caption has focus, the key handlers consume input so that typing does not
 * reach the screen's own key handling.
 */
package ru.galratia.meowmories.client;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import ru.galratia.meowmories.AlbumCaptions;
import ru.galratia.meowmories.AlbumCollection;
import ru.galratia.meowmories.AlbumMenu;
import ru.galratia.meowmories.PhotoPackets;

public final class AlbumScreen extends AbstractContainerScreen<AlbumMenu> {
    /**
     * Index 0 is the left caption and index 1 the right.
     */
    private final EditBox[] captions = new EditBox[2];
    private final RealPhotoRenderer photoRenderer = new RealPhotoRenderer();
    private Button previous;
    private Button next;
    /**
     * -1 never equals a real page, so the next showPage always fills the captions.
     */
    private int shownPage = -1;
    private boolean updating;

    public AlbumScreen(AlbumMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, AlbumMenu.WIDTH, AlbumMenu.HEIGHT);
    }

    @Override
    protected void init() {
        super.init();
        // init can run again and builds new, empty caption boxes, so the page is reset here to
        // force showPage to refill them.
        shownPage = -1;
        previous = addRenderableWidget(Button.builder(Component.literal("◀"), button -> turn(0))
                .bounds(leftPos + 76, topPos + 135, 27, 16).build());
        next = addRenderableWidget(Button.builder(Component.literal("▶"), button -> turn(1))
                .bounds(leftPos + 185, topPos + 135, 27, 16).build());
        for (int side = 0; side < 2; side++) {
            // A per-iteration copy that the responder lambda can capture.
            int captionSide = side;
            EditBox caption = new EditBox(font, leftPos + (side == 0 ? 43 : 179), topPos + 113, 92, 16,
                    Component.translatable("album.meowmories.caption"));
            caption.setMaxLength(AlbumCaptions.MAX_LENGTH);
            caption.setHint(Component.translatable("album.meowmories.caption"));
            // The responder fires on every text change; the slot sent is page*2+side, so the right
            // caption on page 3 is photo index 7.
            caption.setResponder(text -> {
                if (!updating && minecraft != null && minecraft.getConnection() != null) {
                    ClientPlayNetworking.send(new PhotoPackets.AlbumCaption(
                            menu.containerId, menu.page() * 2 + captionSide, text));
                }
            });
            captions[side] = addRenderableWidget(caption);
        }
        showPage();
    }

    /**
     * Requires both the screen's focus and the box's own focus flag, so a box left focused after
     * setFocused(null) is not treated as active.
     */
    private EditBox focusedCaption() {
        for (EditBox caption : captions) {
            if (caption != null && getFocused() == caption && caption.isFocused()) {
                return caption;
            }
        }
        return null;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        EditBox caption = focusedCaption();
        if (caption == null) {
            return super.keyPressed(event);
        }
        // Escape and Enter only drop focus rather than closing the screen, and Tab toggles between
        // the two boxes.
        if (event.isEscape() || event.isConfirmation()) {
            setFocused(null);
        } else if (event.isCycleFocus()) {
            setFocused(caption == captions[0] ? captions[1] : captions[0]);
        } else {
            caption.keyPressed(event);
        }
        // Every key is reported handled while a caption is focused, so super never sees it.
        return true;
    }

    @Override
    public boolean keyReleased(KeyEvent event) {
        return focusedCaption() != null || super.keyReleased(event);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        EditBox caption = focusedCaption();
        // A click outside the focused box unfocuses it, then still passes through so it can reach
        // slots, buttons or the other box.
        if (caption != null && !caption.isMouseOver(event.x(), event.y())) {
            setFocused(null);
        }
        return super.mouseClicked(event, doubleClick);
    }

    private void turn(int buttonId) {
        if (minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, buttonId);
        }
    }

    private void showPage() {
        // captions[0] is null until init has built the boxes.
        if (shownPage == menu.page() || captions[0] == null) {
            return;
        }
        shownPage = menu.page();
        setFocused(null);
        // The buttons are disabled at the first and last page, pages 0 and PAGES-1.
        previous.active = shownPage > 0;
        next.active = shownPage < AlbumMenu.PAGES - 1;
        // Suppress caption packets while filling in the page's stored text.
        updating = true;
        for (int side = 0; side < 2; side++) {
            captions[side].setFocused(false);
            captions[side].setValue(menu.caption(side));
        }
        updating = false;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Runs first so that a page change received from the server is applied before anything is
        // drawn.
        showPage();
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        int left = leftPos;
        int top = topPos;
        graphics.fill(left, top, left + imageWidth, top + imageHeight, 0xFF493027);
        graphics.fill(left + 3, top + 3, left + imageWidth - 3, top + imageHeight - 3, 0xFF82543B);
        graphics.fill(left + 12, top + 16, left + 141, top + 156, 0xFFF0DDB5);
        graphics.fill(left + 147, top + 16, left + 276, top + 156, 0xFFF6E8C9);
        graphics.fill(left + 141, top + 15, left + 147, top + 156, 0xFF5A3928);
        for (int side = 0; side < 2; side++) {
            int x = side == 0 ? 36 : 172;
            graphics.fill(left + x, top + 31, left + x + 80, top + 111, 0xFF9F8865);
            graphics.fill(left + x + 3, top + 34, left + x + 77, top + 108, 0xFFE6D8BD);
            var photo = menu.photoOnPage(side);
            if (!photo.isEmpty()) {
                drawPhoto(graphics, photo, left + x + 4, top + 35, 72);
                // The hover area is the 74-pixel inner photo frame, slightly larger than the
                // 72-pixel photo.
                if (mouseX >= left + x + 3 && mouseX < left + x + 77 && mouseY >= top + 34
                        && mouseY < top + 108) {
                    graphics.setTooltipForNextFrame(font, photo, mouseX, mouseY);
                }
            }
            int iconX = leftPos + (side == 0 ? 20 : 156);
            int iconY = topPos + AlbumMenu.PHOTO_Y;
            graphics.fill(iconX - 2, iconY - 2, iconX + 18, iconY + 18, 0xFF96724F);
            graphics.fill(iconX, iconY, iconX + 16, iconY + 16, 0xFFFFF6DF);
            // This region matches the caption box (x 43 or 179, width 92, height 16) and shows its
            // full text as a tooltip unless it is blank.
            if (mouseX >= leftPos + (side == 0 ? 43 : 179) && mouseX < leftPos + (side == 0 ? 135 : 271)
                    && mouseY >= topPos + 113 && mouseY < topPos + 129 && !captions[side].getValue().isBlank()) {
                graphics.setTooltipForNextFrame(Component.literal(captions[side].getValue()), mouseX, mouseY);
            }
        }
        graphics.fill(left + 55, topPos + 160, left + 233, topPos + 240, 0xFFC7B38F);
        // Indices below AlbumCollection.CAPACITY are skipped, so only the later slots get frames,
        // with locked slots tinted amber.
        for (int slotIndex = AlbumCollection.CAPACITY; slotIndex < menu.slots.size(); slotIndex++) {
            Slot slot = menu.slots.get(slotIndex);
            int sx = left + slot.x;
            int sy = top + slot.y;
            graphics.fill(sx - 1, sy - 1, sx + 17, sy + 17, 0xFF8B6758);
            graphics.fill(sx, sy, sx + 16, sy + 16, menu.isLocked(slot) ? 0xFFC89B54 : 0xFFE8D9BA);
        }
    }

    /**
     * Draws nothing if the renderer yields no state; the scissor clips drawing to the square, and
     * finally releases it even if drawing throws.
     */
    private void drawPhoto(GuiGraphicsExtractor graphics, ItemStack photo, int px, int py, int size) {
        RealPhotoRenderer.PhotoState state = photoRenderer.extractArgument(photo);
        if (state == null) {
            return;
        }
        graphics.enableScissor(px, py, px + size, py + size);
        try {
            PhotoGuiRenderer.drawPhoto(graphics, state, px, py, size);
        } finally {
            graphics.disableScissor();
        }
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // Label text uses coordinates relative to the panel, while the hover test adds leftPos and
        // topPos because the mouse position is absolute.
        graphics.text(font, title, 15, 5, 0xFFFFE7BE, false);
        graphics.text(font, Component.translatable("album.meowmories.coats",
                menu.coatCount(), AlbumCollection.TOTAL_COATS), 163, 5, 0xFFFFE7BE, false);
        if (mouseX >= leftPos + 163 && mouseX < leftPos + 276
                && mouseY >= topPos + 4 && mouseY < topPos + 16) {
            graphics.setComponentTooltipForNextFrame(font, List.of(
                    Component.translatable("album.meowmories.progress_coats", menu.standardCoatCount()),
                Component.translatable("album.meowmories.progress_perfect", menu.perfectCoatCount()),
                Component.translatable("album.meowmories.progress_biomes", menu.sceneBiomeCount())
            ), mouseX, mouseY);
        }
        // Photo numbers are 1-based, so page 0 shows photos 1 and 2.
        graphics.text(font, Component.translatable("album.meowmories.page_photo", menu.page() * 2 + 1),
                19, 20, 0xFF493027, false);
        graphics.text(font, Component.translatable("album.meowmories.page_photo", menu.page() * 2 + 2),
                154, 20, 0xFF493027, false);
        graphics.centeredText(font, Component.translatable("album.meowmories.page", menu.page() + 1,
                AlbumMenu.PAGES), 144, 139, 0xFF493027);
        graphics.text(font, playerInventoryTitle, AlbumMenu.INVENTORY_X, 152, 0xFFFFE7BE, false);
    }
}
