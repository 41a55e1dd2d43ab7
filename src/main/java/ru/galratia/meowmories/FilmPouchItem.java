/*
 * Film pouch item. When used on the server, it checks the held stack and opens a FilmPouchMenu
 * bound to the inventory slot that holds it, passing the slot index to the client as opening data.
 * The pouch cannot go inside other container items. Its tooltip shows the stored frame count out
 * of capacity plus two hint lines.
 */
package ru.galratia.meowmories;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.minecraft.ChatFormatting;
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
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

public final class FilmPouchItem extends Item {
	public FilmPouchItem(Properties properties) {
		super(properties);
	}

	@Override
	public boolean canFitInsideContainerItems() {
		// Keeps the pouch from being stored inside other container items.
		return false;
	}

	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		// Spectators pass, so nothing opens.
		if (player.isSpectator())
			return InteractionResult.PASS;
		if (player instanceof ServerPlayer serverPlayer) {
			ItemStack pouch = player.getItemInHand(hand);
			// A stacked pouch or one with bad contents shows an overlay message and fails without
			// opening the menu.
			if (!FilmPouchStorage.valid(pouch)) {
				serverPlayer.sendOverlayMessage(Component.translatable("message.meowmories.invalid_pouch"));
				return InteractionResult.FAIL;
			}
			// 40 is the offhand slot of the player inventory
			int slot = hand == InteractionHand.MAIN_HAND ? player.getInventory().getSelectedSlot() : 40;
			// The slot index travels to the client as opening data, where the FilmPouchMenu
			// constructor that takes an Integer builds a matching placeholder menu.
			serverPlayer.openMenu(new ExtendedMenuProvider<Integer>() {
				@Override
				public Integer getScreenOpeningData(ServerPlayer player) {
					return slot;
				}

				@Override
				public Component getDisplayName() {
					return Component.translatable("item.meowmories.film_pouch");
				}

				@Override
				public AbstractContainerMenu createMenu(
						int id, Inventory inventory, Player player) {
					// The server menu wraps the exact held stack object, which FilmPouchInventory
					// later compares by identity.
					return new FilmPouchMenu(id, inventory, slot, pouch);
				}
			});
		}
		// Both sides report SUCCESS; only the server opens the menu.
		return InteractionResult.SUCCESS;
	}

	@Override
	public void appendHoverText(
			ItemStack stack, TooltipContext context, TooltipDisplay display,
			Consumer<Component> output, TooltipFlag flag) {
		super.appendHoverText(stack, context, display, output, flag);
		// For a pouch holding 5 frames, the count line receives the arguments 5 and 27.
		output.accept(Component.translatable(
				"pouch.meowmories.count",
				FilmPouchStorage.count(stack),
				FilmPouchStorage.CAPACITY).withStyle(ChatFormatting.GOLD));
		output.accept(Component.translatable("tooltip.meowmories.pouch_auto")
				.withStyle(ChatFormatting.GRAY));
		output.accept(Component.translatable("tooltip.meowmories.pouch_only")
				.withStyle(ChatFormatting.GRAY));
	}
}
