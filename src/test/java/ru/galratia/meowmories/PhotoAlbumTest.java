package ru.galratia.meowmories;

import static net.minecraft.world.inventory.ContainerInput.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import ru.galratia.meowmories.PhotoPackets.AlbumCaption;
import ru.galratia.meowmories.client.AlbumScreen;
import standin.Game;

/**
 * The photo album: its screen and spreads, which slots take photos, its locked slot, how photos
 * are drawn, captions, the coat counter, the collection advancements, refusals and the tooltip.
 * Menu slots 0..35 are the album's, 36..62 inventory slots 9..35, 63..71 the hotbar.
 */
class PhotoAlbumTest {
	private static final int LEFT = (640 - AlbumMenu.WIDTH) / 2, TOP = (360 - AlbumMenu.HEIGHT) / 2;

	private static ItemStack album(ItemStack... photos) {
		ItemStack album = new ItemStack(ModItems.PHOTO_ALBUM);
		album.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(List.of(photos)));
		return album;
	}

	private static ItemStack photo() {
		return new ItemStack(ModItems.CAT_PHOTO);
	}

	private static ItemStack portrait(Game game, String coat, int quality) {
		return PhotoData.create(game.level, game.player, game.spawnCat(coat, 8.5, 64, 8.5, 0, false), quality);
	}

	private static ItemStack scene(Game game, String biome) {
		game.setBiome(biome);
		return PhotoData.createScene(game.level, game.player);
	}

	/** Puts the album in the inventory slot (40: the offhand) and uses it, looking at the sky. */
	private static void open(Game game, int slot, ItemStack album) {
		game.setSlot(slot, album);
		game.look(0, -90);
		game.use();
		game.tick();
	}

	/** The album's filled slots. */
	private static List<Integer> filled(Game game, int slot) {
		NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
		game.player.getInventory().getItem(slot).get(DataComponents.CONTAINER).copyInto(items);
		List<Integer> filled = new ArrayList<>();
		for (int i = 0; i < items.size(); i++)
			if (!items.get(i).isEmpty())
				filled.add(i);
		return filled;
	}

	private static void turn(Game game, int button, int times) {
		for (int i = 0; i < times; i++)
			game.clickScreen(LEFT + (button == 0 ? 80 : 190), TOP + 140, 0, false);
		game.tick();
	}

	@Test
	void usingTheAlbumOpensItsScreenOnTheFirstSpread() {
		Game game = Game.start("album_open");
		open(game, 0, album(Collections.nCopies(36, photo()).toArray(ItemStack[]::new)));
		AlbumScreen screen = assertInstanceOf(AlbumScreen.class, game.screen());
		assertEquals(36 + 36, screen.getMenu().slots.size());
		assertTrue(game.frameText().contains("Page 1/18"));
	}

	@Test
	void theArrowsTurnTheSpreadButNotPastEitherEnd() {
		Game game = Game.start("album_turn");
		open(game, 0, album());
		turn(game, 1, 20);
		assertTrue(game.frameText().containsAll(List.of("Page 18/18", "Photo 35", "Photo 36")));
		turn(game, 0, 20);
		assertTrue(game.frameText().contains("Page 1/18"));
	}

	@Test
	void onlyTheShownSpreadTakesPhotos() {
		Game game = Game.start("album_slots");
		game.setSlot(1, photo());
		game.setSlot(2, new ItemStack(Items.STONE));
		game.setSlot(3, photo());
		game.setSlot(4, photo());
		open(game, 0, album());
		game.clickSlot(64, 0, PICKUP);
		game.clickSlot(2, 0, PICKUP);
		game.clickSlot(0, 0, PICKUP);
		game.clickSlot(65, 0, PICKUP);
		game.clickSlot(1, 0, PICKUP);
		game.clickSlot(65, 0, PICKUP);
		game.clickSlot(65, 0, QUICK_MOVE);
		game.clickSlot(66, 0, QUICK_MOVE);
		game.clickSlot(67, 0, QUICK_MOVE);
		game.tick();
		assertEquals(List.of(0, 1), filled(game, 0));
		assertTrue(game.player.getInventory().getItem(2).is(Items.STONE));
		assertTrue(game.player.getInventory().getItem(4).is(ModItems.CAT_PHOTO));
		game.clickSlot(0, 0, QUICK_MOVE);
		game.tick();
		assertEquals(List.of(1), filled(game, 0));
		assertTrue(game.player.getInventory().getItem(8).is(ModItems.CAT_PHOTO));
	}

	@Test
	void onlyTheAlbumsOwnSlotIsLocked() {
		Game game = Game.start("album_lock");
		game.setSlot(9, photo());
		open(game, 0, album());
		game.clickSlot(63, 0, PICKUP);
		game.clickSlot(63, 0, QUICK_MOVE);
		game.clickSlot(63, 1, SWAP);
		game.clickSlot(36, 0, SWAP);
		game.clickSlot(36, 0, PICKUP);
		game.clickSlot(63, 0, PICKUP);
		game.clickSlot(-999, 0, QUICK_CRAFT);
		game.clickSlot(63, 1, QUICK_CRAFT);
		game.clickSlot(37, 1, QUICK_CRAFT);
		game.clickSlot(-999, 2, QUICK_CRAFT);
		game.tick();
		assertTrue(game.player.getInventory().getItem(0).is(ModItems.PHOTO_ALBUM));
		assertTrue(game.player.getInventory().getItem(10).is(ModItems.CAT_PHOTO));

		game = Game.start("album_lock");
		game.setSlot(13, photo());
		open(game, 40, album());
		game.clickSlot(40, 40, SWAP);
		game.clickSlot(40, 0, QUICK_MOVE);
		game.tick();
		assertTrue(game.player.getOffhandItem().is(ModItems.PHOTO_ALBUM));
		assertEquals(List.of(0), filled(game, 40));
	}

	@Test
	void theShownSpreadsPhotosAreDrawnOnThePages() throws Exception {
		Game game = Game.start("album_draw");
		int[] tiles = new int[4];
		for (int i = 0; i < 4; i++) {
			MapId id = game.level.getFreeMapId();
			if (i < 3)
				game.level.setMapData(id, MapItemSavedData.createFresh(0, 0, (byte) 0, false, false, Level.OVERWORLD));
			tiles[i] = id.id();
		}
		CompoundTag tag = new CompoundTag();
		tag.putIntArray("image_map_ids", tiles);
		CompoundTag root = new CompoundTag();
		root.put("meowmories", tag);
		ItemStack tiled = photo();
		tiled.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
		ItemStack image = photo();
		UUID id = PhotoImages.save(game.level, new PhotoImage(256, 0, new byte[256 * 256 * 3]));
		PhotoImages.attach(image, id, 256);
		open(game, 0, album(tiled, image));
		List<String> blits = new ArrayList<>();
		int x = LEFT + 40, y = TOP + 35;
		for (int i = 0; i < 3; i++)
			blits.add("minecraft:map/" + tiles[i] + " " + (x + i % 2 * 36) + " " + (y + i / 2 * 36) + " " + (x + i % 2 * 36 + 36) + " " + (y + i / 2 * 36 + 36));
		blits.add("meowmories:photo/" + id + " " + (x + 136) + " " + y + " " + (x + 208) + " " + (y + 72));
		assertTrue(game.tickUntil(() -> game.client.gameRenderer.lastGui.blits.equals(blits), 10));
		turn(game, 1, 1);
		assertEquals(List.of(), game.client.gameRenderer.lastGui.blits);
	}

	@Test
	void captionsAreStoredCleanedAndShownAgain() {
		Game game = Game.start("album_caption");
		open(game, 0, album());
		ItemStack album = game.player.getInventory().getItem(0);
		game.clickScreen(LEFT + 190, TOP + 120, 0, false);
		game.typeText(" Tom\u00a7c\u0007 & Kit ");
		game.tick();
		assertEquals("Tomc & Kit", AlbumCaptions.get(album, 1));
		turn(game, 1, 1);
		assertFalse(game.frameText().contains("Tomc & Kit"));
		turn(game, 0, 1);
		assertTrue(game.frameText().contains("Tomc & Kit"));

		int menu = game.player.containerMenu.containerId;
		String cat = "\uD83D\uDE3A";
		ClientPlayNetworking.send(new AlbumCaption(menu, 0, "\u00a7".repeat(10) + "a".repeat(60) + cat.repeat(10)));
		ClientPlayNetworking.send(new AlbumCaption(menu + 1, 1, "other menu"));
		ClientPlayNetworking.send(new AlbumCaption(menu, 2, "other spread"));
		game.tick();
		assertEquals("a".repeat(60) + cat.repeat(4), AlbumCaptions.get(album, 0));
		assertEquals("Tomc & Kit", AlbumCaptions.get(album, 1));
		assertEquals("", AlbumCaptions.get(album, 2));
		game.setSlot(0, album.copy());
		ClientPlayNetworking.send(new AlbumCaption(menu, 1, "moved"));
		game.tick();
		assertEquals("Tomc & Kit", AlbumCaptions.get(album, 1));
	}

	/** Ten standard coats (two perfect, tabby twice), the secret coat, two scene biomes, portraits in a third. */
	private static ItemStack collection(Game game) {
		List<ItemStack> photos = new ArrayList<>(Collections.nCopies(30, ItemStack.EMPTY));
		int slot = 0;
		for (String coat : List.of("tabby", "black", "tabby", "red", "siamese", "british_shorthair", "calico", "persian",
				"ragdoll", "white", "jellie"))
			photos.set(slot += 2, portrait(game, "minecraft:" + coat, coat.startsWith("ta") || coat.equals("black") ? 3 : 2));
		photos.set(slot += 2, portrait(game, AlbumCollection.SECRET_COAT, 3));
		photos.set(slot += 2, scene(game, "minecraft:plains"));
		photos.set(slot += 2, scene(game, "minecraft:desert"));
		return album(photos.toArray(ItemStack[]::new));
	}

	@Test
	void theCoatCounterAndItsTooltipCountTheCollection() {
		Game game = Game.start("album_counter");
		game.setBiome("minecraft:jungle");
		open(game, 0, collection(game));
		assertTrue(game.frameText().contains("Coats: 11/12"));
		game.moveMouse(LEFT + 170, TOP + 8);
		game.tick();
		assertTrue(game.frameText().containsAll(List.of("Standard coats: 10/11", "Perfect coats: 2/3", "Scene biomes: 2/3")));
	}

	@Test
	void theCollectionAdvancementsAreGrantedOnOpeningAndAfterEachChange() {
		Game game = Game.start("album_advancements");
		game.setBiome("minecraft:jungle");
		ItemStack album = collection(game);
		game.setSlot(1, portrait(game, "minecraft:all_black", 3));
		game.setSlot(2, scene(game, "minecraft:taiga"));
		open(game, 0, album);
		assertEquals(List.of("meowmories:root", "meowmories:five_cats"), Game.log("advancement"));
		game.clickSlot(64, 0, PICKUP);
		game.clickSlot(0, 0, PICKUP);
		game.tick();
		assertEquals(List.of("meowmories:all_cats", "meowmories:perfect_collection"), Game.log("advancement").subList(2, 4));
		game.clickSlot(65, 0, QUICK_MOVE);
		game.tick();
		assertEquals(List.of("meowmories:first_spread", "meowmories:three_biomes"), Game.log("advancement").subList(4, 6));
	}

	@Test
	void stacksAndOverfullAlbumsAreRefused() {
		ItemStack stack = album();
		stack.setCount(2);
		for (ItemStack refused : List.of(stack, album(Collections.nCopies(37, photo()).toArray(ItemStack[]::new)))) {
			Game game = Game.start("album_refused");
			open(game, 0, refused);
			assertEquals(List.of("This album cannot be opened"), Game.log("overlay"));
			assertFalse(game.screen() instanceof AlbumScreen);
		}
	}

	@Test
	void theTooltipCountsPhotos() {
		Game.start("album_tooltip");
		assertTrue(Game.tooltip(album(photo(), ItemStack.EMPTY, photo())).stream()
				.anyMatch(line -> line.getString().equals("Photos: 2/36")));
	}
}
