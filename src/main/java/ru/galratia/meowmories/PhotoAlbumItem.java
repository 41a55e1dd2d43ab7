/*
 * Opens a photo container menu when the album is used, and shows how many photos it holds in the
 * tooltip. Only the server side opens the menu, after checking that the held stack is a single
 * album within AlbumCollection.CAPACITY. It sends the inventory slot holding the album as the
 * menu's opening data and builds an AlbumMenu over that same stack.
 */
package ru.galratia.meowmories;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

/**
 * Photo album item that opens a container of photos.
 */
public final class PhotoAlbumItem extends Item {
    public PhotoAlbumItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Spectators get PASS, so the use does nothing for them.
        if (player.isSpectator()) {
            return InteractionResult.PASS;
        }
        // Only the server opens the menu, while the client falls through to SUCCESS without doing
        // anything else.
        if (player instanceof ServerPlayer serverPlayer) {
            ItemStack album = player.getItemInHand(hand);
            ItemContainerContents contents = album.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
            // A stacked album, or one whose container holds more entries than the capacity, is
            // refused with an overlay message and FAIL before any menu opens.
            if (album.getCount() != 1 || contents.size() > AlbumCollection.CAPACITY) {
                serverPlayer.sendOverlayMessage(Component.translatable("message.meowmories.invalid_album"));
                return InteractionResult.FAIL;
            }
            // 40 is the offhand slot of the player inventory
            int slot = hand == InteractionHand.MAIN_HAND ? player.getInventory().getSelectedSlot() : 40;
            // The slot captured here feeds both the opening data for the client and the
            // server-side menu, so both sides refer to the same inventory slot.
            serverPlayer.openMenu(
                    new ExtendedMenuProvider<Integer>() {
                        @Override
                        public Integer getScreenOpeningData(ServerPlayer viewer) {
                            return slot;
                        }

                        @Override
                        public Component getDisplayName() {
                            return Component.translatable("item.meowmories.photo_album");
                        }

                        @Override
                        public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player viewer) {
                            // The held ItemStack instance itself is passed in, so the menu works
                            // on the album the player is holding rather than on a lookup by slot.
                            return new AlbumMenu(containerId, inventory, slot, album);
                        }
                    });
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(
            ItemStack stack,
            Item.TooltipContext context,
            TooltipDisplay display,
            Consumer<Component> consumer,
            TooltipFlag flag) {
        super.appendHoverText(stack, context, display, consumer, flag);
        // Only non-empty entries are counted. For example, a container with three photos and some
        // empty slots shows 3 against CAPACITY.
        long photos =
                stack.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY)
                        .nonEmptyItemCopyStream()
                        .count();
        consumer.accept(
                Component.translatable("album.meowmories.photos", photos, AlbumCollection.CAPACITY)
                        .withStyle(ChatFormatting.GOLD));
        consumer.accept(
                Component.translatable("tooltip.meowmories.photo_album").withStyle(ChatFormatting.GRAY));
    }
}
