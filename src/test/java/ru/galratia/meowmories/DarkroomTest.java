/*
 * Runs the darkroom in a freshly started Game: crafting recipes, PhotoData's negative and develop
 * checks, and the developing station block with its menu, screen, water store and saved data. The
 * helpers build the items: water bottles, calico portraits and their negatives, and scene photos
 * with a saved 256x256 RGB image. Other helpers drive the station in a fixed order: place puts it
 * at 0,63,0 under a player looking down, and open adds water, uses the station and asserts the
 * screen. Only after that do insert (shift-clicks from inventory slot 9 on) and develop (clicks
 * the button) work. Each test starts its own named world, so tests share no state.
 */
package ru.galratia.meowmories;

import static net.minecraft.world.inventory.ContainerInput.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.galratia.meowmories.DevelopingStationBlockEntity.*;

import java.nio.file.Files;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.level.storage.LevelResource;
import ru.galratia.meowmories.client.DevelopingStationScreen;
import standin.Game;
import standin.Resources;

/**
 * Developing, filtering and copying photos: crafting recipes, PhotoData's develop rules and the
 * developing station with its menu and screen. Station menu slots 0..3 are negative, paper, output
 * and dye, 4..30 inventory slots 9..35, 31..39 the hotbar.
 */
class DarkroomTest {
	private static ItemStack of(Item item, int count) {
		return new ItemStack(item, count);
	}

	/**
	 * A potion stack set to plain water contents; the develop recipe accepts it but rejects the
	 * same bottle once it also carries an effect.
	 */
	private static ItemStack water() {
		ItemStack bottle = of(Items.POTION, 1);
		bottle.set(DataComponents.POTION_CONTENTS, new PotionContents(Potions.WATER));
		return bottle;
	}

	/** A finished portrait of a (named) calico cat. */
	private static ItemStack portrait(Game game, String name, int quality) {
		// Spawns a calico cat at x 3.5, y 64, z 3.5 for PhotoData.create to photograph; with no
		// name the title falls back to "Photo of Cat".
		var cat = game.spawnCat("minecraft:calico", 3.5, 64, 3.5, 0, false);
		if (name != null)
			cat.setCustomName(Component.literal(name));
		return PhotoData.create(game.level, game.player, cat, quality);
	}

	/**
	 * Quality decides the photo model, so a quality 3 negative develops with model photo/calico_3.
	 */
	private static ItemStack negative(Game game, int quality) {
		return PhotoData.toNegative(portrait(game, null, quality));
	}

	/** A scene photo with a saved RGB image. */
	private static ItemStack scene(Game game) throws Exception {
		// Holds 256*256*3 bytes, one RGB triple per pixel; i*7 cast to a byte wraps (i=37 gives
		// 259, stored as 3), so neighbouring pixels differ.
		byte[] rgb = new byte[256 * 256 * 3];
		for (int i = 0; i < rgb.length; i++)
			rgb[i] = (byte) (i * 7);
		ItemStack photo = PhotoData.createScene(game.level, game.player);
		// Saves the image in the level and attaches its id and size 256 to the scene; the filter
		// test reads the saved file back by that id.
		PhotoImages.attach(photo, PhotoImages.save(game.level, new PhotoImage(256, 0, rgb)), 256);
		return photo;
	}

	/**
	 * Copies the root tag, lets change edit its "meowmories" compound, then sets the whole root
	 * back, because the component is replaced as a unit. The stack must already carry CUSTOM_DATA,
	 * since get is dereferenced directly; the same stack is returned.
	 */
	private static ItemStack tag(ItemStack stack, Consumer<CompoundTag> change) {
		CompoundTag root = stack.get(DataComponents.CUSTOM_DATA).copyTag();
		change.accept(root.getCompoundOrEmpty("meowmories"));
		stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
		return stack;
	}

	/**
	 * Writes arbitrary quality and model values so the refusal test can pair them in combinations
	 * that canDevelop must reject.
	 */
	private static ItemStack tamper(ItemStack stack, int quality, String model) {
		return tag(stack, tag -> {
			tag.putInt("quality", quality);
			tag.putString("photo_model", model);
		});
	}

	/**
	 * Takes an inventory index, not a menu index: inventory 0 is menu slot 31 of the open station.
	 */
	private static ItemStack slot(Game game, int slot) {
		return game.player.getInventory().getItem(slot);
	}

	private static String name(ItemStack stack) {
		return stack.getHoverName().getString();
	}

	/**
	 * Combines the lore line count with the last line, e.g. "4 Filter: item.minecraft.red_dye", so
	 * one assert checks both that the filter line is last and that the line count is unchanged
	 * when a filter is replaced.
	 */
	private static String lastLore(ItemStack stack) {
		List<Component> lore = stack.get(DataComponents.LORE).lines();
		return lore.size() + " " + lore.getLast().getString();
	}

	/** Places the station under the player, who looks down at it. */
	private static DevelopingStationBlockEntity place(Game game) {
		// Pitch 90 faces straight down, so game.use targets the placed station.
		game.look(0, 90);
		return (DevelopingStationBlockEntity) game.placeBlock(ModBlocks.DEVELOPING_STATION, new BlockPos(0, 63, 0));
	}

	/** Places a station with water and opens its screen. */
	private static DevelopingStationBlockEntity open(Game game, int water) {
		// Water is added directly rather than by bottle, so an empty-handed use opens the screen;
		// the tick lets it appear.
		var station = place(game);
		station.addWater(water);
		game.use();
		game.tick();
		assertInstanceOf(DevelopingStationScreen.class, game.screen());
		return station;
	}

	/** Shift-clicks each stack into the open station from inventory slots 9 on. */
	private static void insert(Game game, ItemStack... stacks) {
		// Menu slot 4+i is inventory slot 9+i, so each QUICK_MOVE moves exactly the stack just
		// placed; a stack the station refuses stays in its inventory slot.
		for (int i = 0; i < stacks.length; i++) {
			game.setSlot(9 + i, stacks[i]);
			game.clickSlot(4 + i, 0, QUICK_MOVE);
		}
		game.tick();
	}

	private static void develop(Game game) {
		// Aims at offset 200,80 inside a 248x225 panel centred on the screen, where the develop
		// button is; the click must report itself handled even when nothing develops.
		assertTrue(game.clickScreen((game.screen().width - 248) / 2 + 200, (game.screen().height - 225) / 2 + 80, 0, false));
		game.tick();
	}

	@Test
	void eachCraftableItemCraftsFromItsRecipe() {
		Game game = Game.start("darkroom_craft");
		for (Identifier id : BuiltInRegistries.ITEM.keySet()) {
			// Checks only mod items whose path does not end in _photo; each must have
			// data/meowmories/recipe/<path>.json.
			if (!id.getNamespace().equals("meowmories") || id.getPath().matches(".*_photo"))
				continue;
			// Fills the grid with one item per entry of the "ingredients" array, in listed order,
			// so a missing file or an entry that is not a plain item id fails the test.
			ItemStack[] grid = Resources.json1("data/meowmories/recipe/" + id.getPath() + ".json").getAsJsonArray("ingredients").asList().stream()
					.map(item -> new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(item.getAsString())))).toArray(ItemStack[]::new);
			assertTrue(game.craft(grid).result().is(BuiltInRegistries.ITEM.getValue(id)), id.toString());
		}
	}

	@Test
	void developRecipeTakesOneNegativePaperAndPlainWater() {
		Game game = Game.start("darkroom_develop_recipe");
		ItemStack negative = PhotoData.toNegative(portrait(game, "Tom", 1));
		// Paper, negative and water go in grid slots 0..2; afterwards the paper and negative are
		// consumed and slot 2 keeps an empty glass bottle.
		var result = game.craft(of(Items.PAPER, 1), negative, water());
		assertEquals("Photo of Tom", name(result.result()));
		assertTrue(result.remaining().get(2).is(Items.GLASS_BOTTLE));
		assertTrue(result.remaining().get(0).isEmpty() && result.remaining().get(1).isEmpty());
		ItemStack effects = water();
		// Same water base plus a speed effect, which the recipe must not count as plain water.
		effects.set(DataComponents.POTION_CONTENTS, new PotionContents(Optional.of(Potions.WATER), List.of(new MobEffectInstance("minecraft:speed", 200))));
		// Each grid breaks one rule (two negatives, an effect bottle, an extra stone, two papers,
		// no paper), so none may craft.
		for (ItemStack[] grid : List.of(
				new ItemStack[]{negative, negative.copy(), of(Items.PAPER, 1), water()},
				new ItemStack[]{negative, of(Items.PAPER, 1), effects},
				new ItemStack[]{negative, of(Items.PAPER, 1), water(), of(Items.STONE, 1)},
				new ItemStack[]{negative, of(Items.PAPER, 1), of(Items.PAPER, 1), water()},
				new ItemStack[]{negative, water()}))
			assertTrue(game.craft(grid).result().isEmpty());
	}

	@Test
	void copyRecipeCopiesAnImagePhotoAndHandsTheOriginalBack() throws Exception {
		Game game = Game.start("darkroom_copy_recipe");
		ItemStack photo = scene(game);
		// Map in slot 0, empty slot 1, photo in slot 2: both the result and the slot 2 remainder
		// match the photo, so the grid hands the original back beside the copy.
		var result = game.craft(of(Items.MAP, 1), ItemStack.EMPTY, photo);
		assertTrue(ItemStack.matches(photo, result.result()));
		assertTrue(ItemStack.matches(photo, result.remaining().get(2)));
		// Refused: two photos, no map, two maps, and a portrait with no attached image.
		for (ItemStack[] grid : List.of(
				new ItemStack[]{photo, photo.copy(), of(Items.MAP, 1)},
				new ItemStack[]{photo},
				new ItemStack[]{photo, of(Items.MAP, 1), of(Items.MAP, 1)},
				new ItemStack[]{portrait(game, null, 2), of(Items.MAP, 1)}))
			assertTrue(game.craft(grid).result().isEmpty());
	}

	@Test
	void developedPhotosGetTheirTitleAndModelBack() throws Exception {
		Game game = Game.start("darkroom_develop");
		ItemStack portrait = PhotoData.develop(negative(game, 3));
		assertEquals("Photo of Cat", name(portrait));
		assertEquals(Meowmories.id("photo/calico_3"), portrait.get(DataComponents.ITEM_MODEL));
		ItemStack scene = scene(game);
		ItemStack developed = PhotoData.develop(PhotoData.toNegative(scene));
		assertEquals("Scene Photo", name(developed));
		assertEquals(Meowmories.id("real_photo"), developed.get(DataComponents.ITEM_MODEL));
		ItemStack withImage = portrait(game, null, 1);
		// A coat portrait given the scene's image id develops to real_photo, so an attached image
		// outranks the coat model.
		PhotoImages.attach(withImage, PhotoImages.id(scene), 256);
		assertEquals(Meowmories.id("real_photo"), PhotoData.develop(PhotoData.toNegative(withImage)).get(DataComponents.ITEM_MODEL));
	}

	@Test
	void scenesWithoutImageAndTamperedTagsDoNotDevelop() throws Exception {
		Game game = Game.start("darkroom_refuse");
		ItemStack scene = PhotoData.toNegative(scene(game));
		assertTrue(PhotoData.canDevelop(scene));
		// Refused: a scene negative with no image, and the image scene itself retagged. Also
		// refused: quality 0, quality 4, quality 3 against model calico_2, a dog model, and a
		// finished portrait that is not a negative. Each must fail canDevelop and make develop
		// return empty.
		for (ItemStack refused : List.of(PhotoData.toNegative(PhotoData.createScene(game.level, game.player)),
				tamper(scene, 0, "photo/tabby_1"), tamper(negative(game, 1), 0, "photo/calico_0"),
				tamper(negative(game, 1), 4, "photo/calico_4"), tamper(negative(game, 1), 3, "photo/calico_2"),
				tamper(negative(game, 1), 2, "photo/dog_2"), portrait(game, null, 2))) {
			assertFalse(PhotoData.canDevelop(refused));
			assertTrue(PhotoData.develop(refused).isEmpty());
		}
	}

	@Test
	void waterBottlesFillTheStationAndUsingItOpensItsScreen() {
		Game game = Game.start("darkroom_station");
		var station = place(game);
		// A water bottle in hand fills the station by one and leaves a glass bottle instead of
		// opening the screen.
		game.setSlot(0, water());
		game.use();
		game.tick();
		assertEquals(1, station.water());
		assertTrue(slot(game, 0).is(Items.GLASS_BOTTLE));
		assertFalse(game.screen() instanceof DevelopingStationScreen);
		// Water now reaches the 16 cap, so the next bottle is not taken: water stays 16 and the
		// slot still holds water.
		station.addWater(15);
		game.setSlot(0, water());
		game.use();
		game.tick();
		assertEquals(16, station.water());
		assertTrue(DevelopPhotoRecipe.isWater(slot(game, 0)));
		game.setSlot(0, ItemStack.EMPTY);
		game.use();
		game.tick();
		assertTrue(game.frameText().contains("Water: 16/16"));
		// At x 8.4 the screen stays open; at x 8.6 the station closes it.
		game.moveTo(8.4, 63.5, 0.5);
		game.tick();
		assertInstanceOf(DevelopingStationScreen.class, game.screen());
		game.moveTo(8.6, 63.5, 0.5);
		game.tick();
		assertFalse(game.screen() instanceof DevelopingStationScreen);
	}

	@Test
	void theDevelopButtonDevelopsWithWaterIntoAnEmptyOutput() {
		Game game = Game.start("darkroom_button");
		var station = open(game, 0);
		insert(game, PhotoData.toNegative(portrait(game, "Tom", 2)), of(Items.PAPER, 3));
		// With zero water the button does nothing: the output stays empty and no advancement is
		// logged.
		develop(game);
		assertTrue(station.getItem(OUTPUT).isEmpty() && Game.log("advancement").isEmpty());
		// With two water one develop uses one water, one paper and the negative, and grants
		// meowmories:darkroom.
		station.addWater(2);
		develop(game);
		assertEquals("Photo of Tom", name(station.getItem(OUTPUT)));
		assertTrue(station.getItem(NEGATIVE).isEmpty());
		assertEquals(2, station.getItem(PAPER).getCount());
		assertEquals(1, station.water());
		assertEquals(List.of("meowmories:darkroom"), Game.log("advancement"));
		assertTrue(game.frameText().contains("Water: 1/16"));
		// With the output slot full nothing more develops.
		insert(game, negative(game, 3));
		develop(game);
		assertEquals("Photo of Tom", name(station.getItem(OUTPUT)));
		assertEquals(1, station.water());
	}

	@Test
	void aDyeFiltersRgbPhotosIntoANewImage() throws Exception {
		Game game = Game.start("darkroom_filter_rgb");
		// Two water covers the two filter runs below, ending at 0.
		var station = open(game, 2);
		ItemStack scene = scene(game);
		// Reads the source image file before filtering, to prove it is left byte for byte as it
		// was.
		var file = game.server.getWorldPath(LevelResource.ROOT).resolve("data/meowmories_photos/" + PhotoImages.id(scene) + ".rgb.gz");
		byte[] source = Files.readAllBytes(file);
		insert(game, PhotoData.toNegative(scene), of(Items.PAPER, 1), of(Items.RED_DYE, 1));
		// Filtering writes a new image under a new id: pixel 2,2 keeps its colour while pixel
		// 100,100 changes.
		develop(game);
		ItemStack result = station.getItem(OUTPUT);
		assertArrayEquals(source, Files.readAllBytes(file));
		var before = PhotoImages.load(game.level, PhotoImages.id(scene));
		var after = PhotoImages.load(game.level, PhotoImages.id(result));
		assertEquals(before.argb(2, 2), after.argb(2, 2));
		assertNotEquals(before.argb(100, 100), after.argb(100, 100));
		assertEquals("4 Filter: item.minecraft.red_dye", lastLore(result));
		assertTrue(station.getItem(DYE).isEmpty());
		// A finished photo needs a dye; with one (no paper) its filter line is replaced.
		game.clickSlot(OUTPUT, 0, QUICK_MOVE);
		// Shift-clicks the filtered photo out of the output and back in through menu slot 39, the
		// last hotbar slot.
		game.clickSlot(39, 0, QUICK_MOVE);
		develop(game);
		assertTrue(station.getItem(OUTPUT).isEmpty());
		insert(game, of(Items.BLUE_DYE, 1));
		develop(game);
		assertEquals("4 Filter: item.minecraft.blue_dye", lastLore(station.getItem(OUTPUT)));
		assertEquals(0, station.water());
	}

	@Test
	void aDyeFiltersMapPhotosIntoNewLockedMaps() {
		Game game = Game.start("darkroom_filter_maps");
		var station = open(game, 1);
		int[] ids = new int[4];
		// Map i gets colors c+i, so index 100 holds 100+i, and index 256-i holds (byte)256 = 0.
		for (int i = 0; i < 4; i++) {
			MapItemSavedData data = MapItemSavedData.createFresh(0, 0, (byte) 0, false, false, game.level.dimension());
			for (int c = 0; c < data.colors.length; c++)
				data.colors[c] = (byte) (c + i);
			ids[i] = game.level.getFreeMapId().id();
			game.level.setMapData(new MapId(ids[i]), data);
		}
		// Tags a portrait with the four map ids and adds a red dye, with no paper.
		insert(game, tag(portrait(game, null, 2), tag -> tag.putIntArray("image_map_ids", ids)), of(Items.RED_DYE, 1));
		develop(game);
		int[] tinted = PhotoMaps.ids(station.getItem(OUTPUT));
		assertEquals(4, tinted.length);
		for (int i = 0; i < 4; i++) {
			MapItemSavedData source = game.level.getMapData(new MapId(ids[i]));
			MapItemSavedData filtered = game.level.getMapData(new MapId(tinted[i]));
			// Each filtered map is a new locked map allocated after the sources, while the source
			// colors stay as written.
			assertTrue(filtered.locked && tinted[i] > ids[3]);
			assertEquals((byte) (100 + i), source.colors[100]);
			assertNotEquals(source.colors[100], filtered.colors[100]);
			// The source is 0 here, and the filter must keep 0 as 0.
			assertEquals(0, filtered.colors[256 - i]);
		}
		// A map portrait's lore has 7 lines, with the filter line last.
		assertEquals("7 Filter: item.minecraft.red_dye", lastLore(station.getItem(OUTPUT)));
	}

	@Test
	void slotsTakeOnlyTheirItemsAndShiftClickRoutesThem() {
		Game game = Game.start("darkroom_slots");
		var station = open(game, 0);
		ItemStack negative = negative(game, 1);
		// Dye, negative, stone, paper and a second negative go from inventory 9..13; the second
		// negative differs in quality, so with the negative slot full it stays in inventory 13.
		insert(game, of(Items.RED_DYE, 5), negative.copy(), of(Items.STONE, 1), of(Items.PAPER, 7), negative(game, 2));
		assertEquals(5, station.getItem(DYE).getCount());
		assertTrue(ItemStack.matches(negative, station.getItem(NEGATIVE)));
		assertEquals(7, station.getItem(PAPER).getCount());
		assertTrue(slot(game, 13).is(ModItems.UNDEVELOPED_PHOTO));
		// Neither the output nor the dye slot takes stone.
		game.clickSlot(6, 0, PICKUP);
		game.clickSlot(OUTPUT, 0, PICKUP);
		game.clickSlot(DYE, 0, PICKUP);
		game.clickSlot(6, 0, PICKUP);
		game.tick();
		assertTrue(station.getItem(OUTPUT).isEmpty());
		assertTrue(slot(game, 11).is(Items.STONE));
		// Shift-clicking station slots out fills the hotbar from its end: the negative goes to
		// inventory 8 and the five dye to 7.
		game.clickSlot(NEGATIVE, 0, QUICK_MOVE);
		game.clickSlot(DYE, 0, QUICK_MOVE);
		game.tick();
		assertTrue(ItemStack.matches(negative, slot(game, 8)));
		assertEquals(5, slot(game, 7).getCount());
		assertTrue(station.getItem(DYE).isEmpty());
	}

	@Test
	void waterAndSlotsSurviveAReloadAndSavedWaterIsClamped() {
		Game game = Game.start("darkroom_save");
		var station = place(game);
		station.addWater(5);
		ItemStack negative = negative(game, 1);
		station.setItem(NEGATIVE, negative);
		station.setItem(DYE, of(Items.RED_DYE, 3));
		var reloaded = (DevelopingStationBlockEntity) game.saveAndReload(station);
		assertEquals(5, reloaded.water());
		assertTrue(ItemStack.matches(negative, reloaded.getItem(NEGATIVE)));
		assertEquals(3, reloaded.getItem(DYE).getCount());
		// Loading raw tags with Water 40 and -3 clamps the value into 0..16.
		CompoundTag tag = station.saveCustomOnly();
		tag.putInt("Water", 40);
		reloaded.loadCustomOnly(tag);
		assertEquals(16, reloaded.water());
		tag.putInt("Water", -3);
		reloaded.loadCustomOnly(tag);
		assertEquals(0, reloaded.water());
	}
}
