/*
 * Drives the film pouch item in a freshly started Game: its 27-frame screen, which stacks its
 * frames accept, and keeping the pouch's own slot fixed. It also checks that frames are written
 * back only while the pouch stays in place, and where a shot's negative is stored. pouch builds an
 * item whose container holds the given frames in order. open starts the world, puts the pouch in
 * hotbar slot 0 and uses it facing the sky. frames reads the stored count through
 * FilmPouchStorage.
 */
package ru.galratia.meowmories;

import static net.minecraft.world.inventory.ContainerInput.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;
import ru.galratia.meowmories.client.FilmPouchScreen;
import standin.Game;

/**
 * The film pouch: its screen, its frames, its locked slot, where new negatives go. Menu slots 0..26
 * are the frames, 27..53 inventory slots 9..35, 54..62 the hotbar.
 */
class FilmPouchTest {
	private static ItemStack pouch(ItemStack... frames) {
		ItemStack pouch = new ItemStack(ModItems.FILM_POUCH);
		pouch.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(List.of(frames)));
		return pouch;
	}

	private static ItemStack negative() {
		return new ItemStack(ModItems.UNDEVELOPED_PHOTO);
	}

	/** Holds the pouch in hotbar slot 0 and uses it, looking at the sky. */
	private static Game open(String world, ItemStack pouch) {
		Game game = Game.start(world);
		game.setSlot(0, pouch);
		// Pitch -90 looks straight up, so use hits no block and opens the held pouch.
		game.look(0, -90);
		game.use();
		game.tick();
		return game;
	}

	private static int frames(Game game, int slot) {
		return FilmPouchStorage.count(game.player.getInventory().getItem(slot));
	}

	@Test
	void usingThePouchOpensItsScreen() {
		Game game = open("pouch_open", pouch(negative()));
		FilmPouchScreen screen = assertInstanceOf(FilmPouchScreen.class, game.screen());
		// Counts 27 frame slots plus the player's 36 slots.
		assertEquals(27 + 36, screen.getMenu().slots.size());
		assertTrue(game.frameText().contains("Negatives: 1/27"));
	}

	@Test
	void onlySingleNegativesGoInAndComeOut() {
		Game game = open("pouch_frames", pouch());
		// Menu slots 55..58 are inventory 1..4: a negative, stone, a negative carrying its own
		// empty container, and another negative.
		game.setSlot(1, negative());
		game.setSlot(2, new ItemStack(Items.STONE));
		ItemStack nested = negative();
		nested.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(List.of()));
		game.setSlot(3, nested);
		game.setSlot(4, negative());
		// The negative from slot 55 is put into frame 1, then taken back and stored in frame 0, so
		// the pouch ends with one frame.
		game.clickSlot(56, 0, PICKUP);
		game.clickSlot(1, 0, PICKUP);
		game.clickSlot(56, 0, PICKUP);
		game.clickSlot(55, 0, PICKUP);
		game.clickSlot(0, 0, PICKUP);
		game.tick();
		assertEquals(1, frames(game, 0));
		assertTrue(Game.tooltip(game.player.getInventory().getItem(0)).stream().anyMatch(line -> line.getString().equals("Negatives: 1/27")));
		// Shift-clicks the stone, the nested negative and the plain negative; only the plain one
		// from inventory 4 enters.
		game.clickSlot(56, 0, QUICK_MOVE);
		game.clickSlot(57, 0, QUICK_MOVE);
		game.clickSlot(58, 0, QUICK_MOVE);
		game.tick();
		assertEquals(2, frames(game, 0));
		assertTrue(game.player.getInventory().getItem(4).isEmpty());
		// Shift-clicking frame 0 out returns its negative to inventory 8 and drops the count to 1.
		game.clickSlot(0, 0, QUICK_MOVE);
		game.tick();
		assertEquals(1, frames(game, 0));
		assertTrue(game.player.getInventory().getItem(8).is(ModItems.UNDEVELOPED_PHOTO));
	}

	@Test
	void thePouchsOwnSlotIsLocked() {
		Game game = open("pouch_lock", pouch());
		game.setSlot(9, negative());
		// Picks up, shift-clicks, number-key swaps, collects and drags across menu slot 54, the
		// pouch's own slot; the pouch stays put, while the drag leaves the negative in inventory
		// 10.
		game.clickSlot(54, 0, PICKUP);
		game.clickSlot(54, 0, QUICK_MOVE);
		game.clickSlot(54, 1, SWAP);
		game.clickSlot(27, 0, SWAP);
		game.clickSlot(27, 0, PICKUP);
		game.clickSlot(54, 0, PICKUP_ALL);
		game.clickSlot(-999, 0, QUICK_CRAFT);
		game.clickSlot(54, 1, QUICK_CRAFT);
		game.clickSlot(28, 1, QUICK_CRAFT);
		game.clickSlot(-999, 2, QUICK_CRAFT);
		game.tick();
		assertTrue(game.player.getInventory().getItem(0).is(ModItems.FILM_POUCH));
		assertTrue(game.player.getInventory().getItem(10).is(ModItems.UNDEVELOPED_PHOTO));
	}

	@Test
	void framesAreWrittenOnlyWhileThePouchStaysInItsSlot() {
		Game game = open("pouch_detach", pouch());
		ItemStack held = game.player.getInventory().getItem(0);
		game.setSlot(1, negative());
		// A copy replaces the pouch in slot 0 and the original moves to slot 5, so the menu's
		// pouch is no longer in its slot. The negative put in afterwards must be written to
		// neither pouch, and the screen closes.
		game.setSlot(0, held.copy());
		game.setSlot(5, held);
		game.clickSlot(55, 0, PICKUP);
		game.clickSlot(0, 0, PICKUP);
		game.tick();
		assertEquals(0, frames(game, 0) + frames(game, 5));
		assertFalse(game.screen() instanceof FilmPouchScreen);
	}

	@Test
	void aShotsNegativeGoesIntoTheFirstPouchWithRoom() {
		// The first pouch is full with 27 negatives, so the shot's negative must land in the empty
		// second pouch, checked at inventory slot 3.
		Game game = ShotExample.aim("pouch_shot", ModItems.COMPACT_CAMERA, new ItemStack(ModItems.COMPACT_FILM),
				pouch(Collections.nCopies(27, negative()).toArray(ItemStack[]::new)), pouch());
		game.use();
		assertTrue(game.tickUntil(() -> frames(game, 3) == 1, 100));
	}

	@Test
	void anOpenPouchTakesTheNegativeThroughItsMenu() {
		Game game = open("pouch_incoming", pouch());
		// With the pouch screen open, storeAfterShot goes through the menu: the screen shows the
		// frame, and the pouch holds it after closing.
		assertTrue(FilmPouchStorage.storeAfterShot(game.player, PhotoData.toNegative(new ItemStack(ModItems.CAT_PHOTO))));
		game.tick();
		assertTrue(game.frameText().contains("Negatives: 1/27"));
		game.closeScreen();
		game.tick();
		assertEquals(1, frames(game, 0));
	}

	@Test
	void stacksAndForeignContentsAreRefused() {
		ItemStack stack = pouch();
		// A stack of two pouches and a pouch holding stone are each refused with an overlay
		// message.
		stack.setCount(2);
		for (ItemStack refused : List.of(stack, pouch(new ItemStack(Items.STONE)))) {
			Game game = open("pouch_refused", refused);
			assertEquals(List.of("This pouch cannot be opened"), Game.log("overlay"));
			assertFalse(game.screen() instanceof FilmPouchScreen);
		}
	}
}
