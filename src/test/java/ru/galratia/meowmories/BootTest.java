/*
 * Boots the mod with Game.start and checks from outside what it registers: items, the block and
 * its block entity type, menus with their screens, sounds, recipe serializers and network
 * payloads. It also checks the order of the creative tab entries, and that a photographer cat
 * takes a shot through ticking alone.
 */
package ru.galratia.meowmories;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.item.ItemStack;
import standin.Game;

/** The mod boots through the stand-in loader and its fabric.mod.json, as Fabric boots it. */
class BootTest {
	@Test
	void registersEverythingTheModDeclares() {
		Game.start("boot");
		// Passing the id as the message names the missing entry when one fails.
		for (String item : List.of("compact_camera", "film_camera", "professional_camera", "modular_camera", "basic_lens",
				"cat_photo", "film", "compact_film", "film_pouch", "undeveloped_photo", "photo_album", "developing_station"))
			assertNotNull(BuiltInRegistries.ITEM.getValue(Meowmories.id(item)), item);
		assertNotNull(BuiltInRegistries.BLOCK.getValue(Meowmories.id("developing_station")));
		assertNotNull(BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(Meowmories.id("developing_station")));
		for (String menu : List.of("photo_album", "developing_station", "film_pouch"))
			assertTrue(MenuScreens.has(BuiltInRegistries.MENU.getValue(Meowmories.id(menu))), menu);
		for (String sound : List.of("focus", "compact_shutter", "film_shutter", "professional_shutter", "modular_shutter"))
			assertNotNull(BuiltInRegistries.SOUND_EVENT.getValue(Meowmories.id(sound)), sound);
		// Compares against the mod's own serializer constants, not just the presence of an entry
		// under the id.
		assertEquals(DevelopPhotoRecipe.SERIALIZER, BuiltInRegistries.RECIPE_SERIALIZER.getValue(Meowmories.id("develop_photo")));
		assertEquals(CopyPhotoRecipe.SERIALIZER, BuiltInRegistries.RECIPE_SERIALIZER.getValue(Meowmories.id("copy_photo")));
		// Capture and ImageChunk must be registered for server-to-client play, and the other three
		// for client-to-server play.
		assertTrue(PayloadTypeRegistry.clientboundPlay().has(PhotoPackets.Capture.TYPE));
		assertTrue(PayloadTypeRegistry.clientboundPlay().has(PhotoPackets.ImageChunk.TYPE));
		assertTrue(PayloadTypeRegistry.serverboundPlay().has(PhotoPackets.Pixels.TYPE));
		assertTrue(PayloadTypeRegistry.serverboundPlay().has(PhotoPackets.AlbumCaption.TYPE));
		assertTrue(PayloadTypeRegistry.serverboundPlay().has(PhotoPackets.RequestImage.TYPE));
	}

	@Test
	void toolsTabListsTheModsEntriesInOrder() {
		Game game = Game.start("boot");
		List<String> ids = game.creativeTab("minecraft:tools_and_utilities").stream()
				.map(ItemStack::getItem).map(item -> BuiltInRegistries.ITEM.getKey(item).getPath()).toList();
		// The whole list must match, so an added, missing or moved entry fails the test.
		assertEquals(List.of("compact_camera", "film_camera", "professional_camera", "modular_camera", "basic_lens",
				"advanced_lens", "basic_electronics", "advanced_electronics", "compact_body", "film_body",
				"professional_body", "modular_body", "telephoto_module", "focus_module", "film", "compact_film",
				"film_pouch", "photo_album", "developing_station"), ids);
	}

	@Test
	void photographerCatTicksThroughTheMixin() {
		Game game = Game.start("boot");
		Cat cat = game.spawnCat("meowmories:photographer", 4.5, 64, 4.5, 0, true);
		// tickUntil gives up after 700 ticks and returns whether the condition came true; a
		// lastShot of zero or more marks a shot.
		assertTrue(game.tickUntil(() -> PhotographerCat.lastShot(cat) >= 0, 700));
		// The shot lands exactly CLICK_TICK ticks after the pose starts.
		assertEquals(PhotographerCat.poseStart(cat) + PhotographerCat.CLICK_TICK, PhotographerCat.lastShot(cat));
		// Any logged particle line starting with minecraft:end_rod passes.
		assertTrue(Game.log("particle").stream().anyMatch(line -> line.startsWith("minecraft:end_rod")));
	}
}
