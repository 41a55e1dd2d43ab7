// Stand-in for Minecraft's AbstractContainerScreen: draws a menu's background, slots and labels,
// and sends slot clicks to the server's menu.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected final Component playerInventoryTitle;
    protected final int imageWidth;
    protected final int imageHeight;
    protected int leftPos;
    protected int topPos;

    protected AbstractContainerScreen(T menu, Inventory inventory, Component title, int imageWidth, int imageHeight) {
        super(title);
        this.menu = menu;
        this.playerInventoryTitle = Component.translatable("container.inventory");
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    public T getMenu() {
        return menu;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        for (Slot slot : menu.slots) {
            if (!slot.isActive() || !slot.hasItem())
                continue;
            int x = leftPos + slot.x;
            int y = topPos + slot.y;
            // Items show as squares coloured by the hash of the Item's toString rather than as
            // icons, and neither a hover highlight nor the carried item is drawn.
            graphics.fill(x + 2, y + 2, x + 14, y + 14, 0xFF000000 | slot.getItem().getItem().toString().hashCode() & 0xFFFFFF);
            if (slot.getItem().getCount() > 1)
                graphics.text(font, String.valueOf(slot.getItem().getCount()), x + 10, y + 9, 0xFFFFFFFF, true);
        }
        graphics.translate(leftPos, topPos);
        extractLabels(graphics, mouseX, mouseY);
        graphics.translate(-leftPos, -topPos);
    }

    /**
     * Only the title is drawn; Minecraft's default also draws playerInventoryTitle.
     */
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, 8, 6, 0xFF404040, false);
    }

    /** The active slot under the point, or null. */
    public Slot slotAt(double mouseX, double mouseY) {
        for (Slot slot : menu.slots)
            if (slot.isActive() && mouseX >= leftPos + slot.x && mouseX < leftPos + slot.x + 16
                    && mouseY >= topPos + slot.y && mouseY < topPos + slot.y + 16)
                return slot;
        return null;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (super.mouseClicked(event, doubleClick))
            return true;
        Slot slot = slotAt(event.x(), event.y());
        boolean outside = event.x() < leftPos || event.y() < topPos || event.x() >= leftPos + imageWidth || event.y() >= topPos + imageHeight;
        if (slot == null && !outside)
            return false;
        minecraft.gameMode.handleInventoryMouseClick(menu.containerId, slot == null ? -999 : slot.index, event.button(),
                doubleClick ? ContainerInput.PICKUP_ALL : event.hasShiftDown() ? ContainerInput.QUICK_MOVE : ContainerInput.PICKUP,
                minecraft.player);
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Key 69 (E in GLFW) is fixed here; Minecraft closes on the key bound to the inventory
        // mapping.
        if (event.isEscape() || event.key() == 69) {
            onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void onClose() {
        minecraft.player.closeContainer();
        super.onClose();
    }
}
