/*
 * Drives whole camera shots through Game. Each test builds a world with world, places a cat with
 * cat and fires with shoot. It then inspects the inventory, dropped items, the stored PhotoImage,
 * the client texture, the sound and overlay logs and the advancements. Outcomes are told apart
 * only by the hud message that answer picks out.
 */
package ru.galratia.meowmories;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import ru.galratia.meowmories.client.CameraViewfinder;
import ru.galratia.meowmories.client.PhotoTextures;
import standin.Game;

/**
 * The shots of the four cameras: finding and rating the cat, the uploaded picture, where the photo
 * goes, film, cooldown, sound and advancements; free mode; refused and failed shots; the modular
 * camera's modules and what they change.
 */
class CameraShotTest {
	private static final String NEGATIVE = "Film saved: develop it at a developing station", SAVED = "Photo saved",
			FAILED = "Could not take the photo", NO_CAT = "No cat in view";
	/**
	 * answer takes the first hud line found in this list, so any other frame text is ignored.
	 */
	private static final List<String> ANSWERS = List.of(NEGATIVE, SAVED, FAILED, NO_CAT, "No film for this camera");

	/** A new world: the camera in hotbar slot 0 and the supplies after it. */
	private static Game world(String name, ItemStack camera, ItemStack... supplies) {
		Game game = Game.start(name);
		game.setSlot(0, camera);
		for (int slot = 0; slot < supplies.length; slot++)
			game.setSlot(slot + 1, supplies[slot]);
		return game;
	}

	/** A cat the distance ahead (head yaw 180 faces the player), and the player looks at it. */
	private static void cat(Game game, double distance, float yaw) {
		// The cat is placed distance blocks along +z from x 0.5, z 0.5, the direction that a yaw
		// of 0 faces.
		var cat = game.spawnCat("minecraft:calico", 0.5, 64, 0.5 + distance, yaw, false);
		// Pitch is the angle from the eyes down to the middle of the cat's box, and a positive
		// pitch looks down. For example, a centre 1.5 below the eyes at distance 3 gives
		// atan2(1.5, 3), about 26.6 degrees.
		game.look(0, (float) Math.toDegrees(Math.atan2(game.player.getEyeY() - cat.getBoundingBox().getCenter().y, distance)));
		game.tick();
	}

	/** Uses the held camera and returns the hud's answer. */
	private static String shoot(Game game) {
		game.use();
		game.tick();
		// Waits up to 20 more ticks; a shot that never answers makes shoot return null, which then
		// fails the caller's assertEquals.
		game.tickUntil(() -> answer(game) != null, 20);
		return answer(game);
	}

	private static String answer(Game game) {
		return game.frameText().stream().filter(ANSWERS::contains).findFirst().orElse(null);
	}

	private static int count(Game game, Item item) {
		int count = 0;
		// Sums across every slot of the inventory, so stacks split over several slots count
		// together.
		for (int slot = 0; slot < game.player.getInventory().getContainerSize(); slot++)
			if (game.player.getInventory().getItem(slot).is(item))
				count += game.player.getInventory().getItem(slot).getCount();
		return count;
	}

	private static ItemStack dropped(Game game, Item item) {
		// orElseThrow makes a missing drop fail the test, so a bare call works as an assertion.
		return game.level.entities().stream().filter(entity -> entity instanceof ItemEntity drop && drop.getItem().is(item))
				.map(entity -> ((ItemEntity) entity).getItem()).findFirst().orElseThrow();
	}

	private static CompoundTag tag(ItemStack photo) {
		// Reads the mod's compound inside custom data; when there is none, the getters return
		// their defaults, such as 0 for quality.
		return photo.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getCompoundOrEmpty("meowmories");
	}

	private static Set<String> advancements(Game game) {
		return game.player.getAdvancements().done();
	}

	@Test
	void aCompactShotGivesARatedNegativeOfTheCatFromCompactFilmFirst() throws Exception {
		// Film comes before compact film in the inventory, yet the compact camera must use the
		// compact film.
		Game game = world("shot_compact", new ItemStack(ModItems.COMPACT_CAMERA), new ItemStack(ModItems.FILM), new ItemStack(ModItems.COMPACT_FILM));
		cat(game, 3, 180);
		var view = game.client.gameRenderer.mainRenderTarget();
		// Sampled from the rendered view before the shot, 8 pixels right of and below the centre,
		// as a pixel of the cat.
		int catPixel = view.image.getRGB(view.width / 2 + 8, view.height / 2 + 8);
		assertEquals(NEGATIVE, shoot(game));
		assertEquals(0, count(game, ModItems.COMPACT_FILM));
		assertEquals(1, count(game, ModItems.FILM));
		ItemStack negative = CameraItem.findSupply(game.player, ModItems.UNDEVELOPED_PHOTO);
		// A cat facing the player at distance 3 rates quality 3, the highest value PhotoPixels
		// accepts.
		assertEquals(3, tag(negative).getIntOr("quality", 0));
		PhotoImage image = PhotoImages.load(game.level, PhotoImages.id(negative));
		assertEquals(256, image.size());
		assertEquals(3, image.quality());
		// The picture area (12, 6, side 232) shows the centre of the view: the cat.
		assertEquals(catPixel | 0xFF000000, image.argb(12 + 116, 6 + 116));
		assertTrue(game.player.getCooldowns().isOnCooldown(game.player.getMainHandItem()));
		assertTrue(Game.log("sound").get(0).matches("meowmories:compact_shutter .* volume 0.65 .*"));
		// Exactly these three; the professional shot of quality 2 in the next test earns no
		// perfect_shot.
		assertEquals(Set.of("meowmories:root", "meowmories:first_shot", "meowmories:perfect_shot"), advancements(game));
	}

	@Test
	void aProfessionalShotGivesAFinishedPhotoWhoseImageReachesTheClient() throws Exception {
		Game game = world("shot_professional", new ItemStack(ModItems.PROFESSIONAL_CAMERA), new ItemStack(ModItems.FILM, 2));
		// Slots 2 to 35 fill with stone, and slot 1 still holds film after the shot, so the photo
		// has no room and is dropped.
		for (int slot = 2; slot < 36; slot++)
			game.setSlot(slot, new ItemStack(Items.STONE));
		// Yaw 0 turns the cat away, and the rating falls to 2.
		cat(game, 3, 0);
		assertEquals(SAVED, shoot(game));
		assertEquals(List.of("Inventory full: the photo was dropped"), Game.log("overlay"));
		ItemStack photo = dropped(game, ModItems.CAT_PHOTO);
		assertEquals(2, tag(photo).getIntOr("quality", 0));
		assertEquals(1, count(game, ModItems.FILM));
		UUID id = PhotoImages.id(photo);
		// get itself requests the missing image; the loop allows 10 ticks for the slices to arrive
		// and become a texture.
		assertTrue(game.tickUntil(() -> PhotoTextures.get(id, 256) != null, 10));
		var texture = ((DynamicTexture) game.client.getTextureManager().getTexture(PhotoTextures.get(id, 256))).getPixels();
		PhotoImage image = PhotoImages.load(game.level, id);
		// Index i walks the 256 by 256 image row by row, with x as i % 256 and y as i / 256. Every
		// texture pixel must equal the stored image's pixel.
		assertTrue(IntStream.range(0, 256 * 256).allMatch(i -> texture.getPixel(i % 256, i / 256) == image.argb(i % 256, i / 256)));
		assertTrue(Game.log("sound").get(0).matches("meowmories:professional_shutter .* volume 0.8 .*"));
		assertEquals(Set.of("meowmories:root", "meowmories:first_shot"), advancements(game));
	}

	@Test
	void threeCamerasAndDayAndNightNeedEachCameraAndBothTimes() {
		Game game = world("shot_advancements", new ItemStack(ModItems.COMPACT_CAMERA), new ItemStack(ModItems.FILM, 4));
		cat(game, 3, 180);
		// 24,000 plus 6,000 ticks gives noon of the second day.
		game.setDayTime(24_000 + 6_000);
		assertEquals(NEGATIVE, shoot(game));
		game.setSlot(0, new ItemStack(ModItems.MODULAR_CAMERA));
		// At 12,500 the modular shot, together with the noon shot, is not yet enough for
		// day_and_night; the shot at 18,000 is.
		game.setDayTime(12_500);
		assertEquals(SAVED, shoot(game));
		game.setSlot(0, new ItemStack(ModItems.FILM_CAMERA));
		assertFalse(advancements(game).contains("meowmories:day_and_night"));
		game.setDayTime(18_000);
		assertEquals(NEGATIVE, shoot(game));
		assertTrue(advancements(game).contains("meowmories:day_and_night"));
		// Compact, modular and film cameras do not earn three_cameras; the professional shot does.
		assertFalse(advancements(game).contains("meowmories:three_cameras"));
		game.setSlot(0, new ItemStack(ModItems.PROFESSIONAL_CAMERA));
		assertEquals(SAVED, shoot(game));
		assertTrue(advancements(game).contains("meowmories:three_cameras"));
		assertEquals(0, count(game, ModItems.FILM));
	}

	@Test
	void onlyTheNearestEntityAlongTheViewWithinRangeCounts() {
		Game game = world("find_far", new ItemStack(ModItems.COMPACT_CAMERA), new ItemStack(ModItems.FILM));
		// At 6.5 blocks the cat, facing away, rates quality 1, one below the same pose at 3
		// blocks.
		cat(game, 6.5, 0);
		assertEquals(NEGATIVE, shoot(game));
		assertEquals(1, tag(CameraItem.findSupply(game.player, ModItems.UNDEVELOPED_PHOTO)).getIntOr("quality", 0));
		// The ray reaches the cat's box, but the cat itself stands past the range of 7.
		game = world("find_out", new ItemStack(ModItems.COMPACT_CAMERA), new ItemStack(ModItems.FILM));
		cat(game, 7.1, 180);
		assertEquals(NO_CAT, shoot(game));
		game = world("find_block", new ItemStack(ModItems.COMPACT_CAMERA), new ItemStack(ModItems.FILM));
		// The block at y 65, spanning z 1 to 2, stands between the player and the cat at z 3.5.
		game.placeBlock(ModBlocks.DEVELOPING_STATION, new BlockPos(0, 65, 1));
		cat(game, 3, 180);
		assertEquals(NO_CAT, shoot(game));
		game = world("find_frame", new ItemStack(ModItems.COMPACT_CAMERA), new ItemStack(ModItems.FILM));
		// An item frame at z 1.5 is the nearest entity along the view, so the cat behind it does
		// not count.
		game.spawnItemFrame(0.5, 65, 1.5, ItemStack.EMPTY);
		cat(game, 3, 180);
		assertEquals(NO_CAT, shoot(game));
		assertEquals(1, count(game, ModItems.FILM));
	}

	@Test
	void freeModeTakesASceneWithoutACatUntilALevelIsEntered() throws Exception {
		Game game = world("free", new ItemStack(ModItems.PROFESSIONAL_CAMERA), new ItemStack(ModItems.FILM, 2));
		game.setBiome("minecraft:desert");
		// Two full days plus 100 ticks give day index 2, shown as Day 3.
		game.setDayTime(2 * 24_000 + 100);
		game.press("key.meowmories.mode");
		game.tick();
		assertTrue(game.frameText().contains("Free mode: photograph anything"));
		assertEquals(SAVED, shoot(game));
		ItemStack photo = CameraItem.findSupply(game.player, ModItems.CAT_PHOTO);
		// Free mode marks the photo as a scene and stores its biome and day.
		assertEquals("scene", tag(photo).getStringOr("photo_kind", ""));
		assertEquals("minecraft:desert", tag(photo).getStringOr("biome", ""));
		assertEquals(3, tag(photo).getLongOr("day", 0));
		List<String> lore = photo.get(DataComponents.LORE).lines().stream().map(Component::getString).toList();
		assertEquals("Day 3", lore.get(0));
		assertTrue(lore.get(1).contains("desert"));
		// A scene is stored at quality 0, which PhotoPixels frames wider: the picture starts at x
		// 6 with side 244, instead of 12 and 232.
		assertEquals(0, PhotoImages.load(game.level, PhotoImages.id(photo)).quality());
		assertEquals(Set.of("meowmories:root", "meowmories:free_shot"), advancements(game));
		// A new client level (a respawn or another dimension) puts client and server back in cats mode.
		game.client.level = new ClientLevel(game.level);
		game.setSlot(0, new ItemStack(ModItems.FILM_CAMERA));
		game.tick();
		assertEquals(NO_CAT, shoot(game));
		game.press("key.meowmories.mode");
		game.tick();
		assertTrue(game.frameText().contains("Free mode: photograph anything"));
	}

	@Test
	void noFilmAPendingShotOrTheCooldownStartNothing() {
		Game game = world("refused_film", new ItemStack(ModItems.PROFESSIONAL_CAMERA), new ItemStack(ModItems.COMPACT_FILM));
		cat(game, 3, 180);
		// Compact film does not fit the professional camera.
		assertEquals("No film for this camera", shoot(game));
		game.creative(true);
		// In creative mode the shot needs no film, and the compact film stays untouched.
		assertEquals(SAVED, shoot(game));
		assertEquals(1, count(game, ModItems.COMPACT_FILM));
		game = world("refused_busy", new ItemStack(ModItems.COMPACT_CAMERA), new ItemStack(ModItems.FILM, 3));
		cat(game, 3, 180);
		game.use();
		game.tick();
		// The second use comes while the first shot is pending, the third while the camera cools down.
		assertEquals(NEGATIVE, shoot(game));
		game.use();
		// The third use falls within the cooldown; four ticks later there is still one negative,
		// and one film has been used.
		game.tick(4);
		assertEquals(1, count(game, ModItems.UNDEVELOPED_PHOTO));
		assertEquals(2, count(game, ModItems.FILM));
	}

	@Test
	void aShotFailsOnABadUploadOrWhenTheCameraLeavesTheHandAndFreesThePlayer() throws Exception {
		Game game = world("failures", new ItemStack(ModItems.COMPACT_CAMERA), new ItemStack(ModItems.FILM, 2));
		cat(game, 3, 180);
		// Reads the client's pending Capture through reflection, so that pixels can be sent under
		// its token.
		Field awaiting = CameraViewfinder.class.getDeclaredField("awaiting");
		awaiting.setAccessible(true);
		// A slice out of order, then a first slice of the wrong size, ahead of the client's own.
		for (int[] slice : new int[][] {{16384, 16384}, {0, 16383}}) {
			game.use();
			game.tick();
			UUID token = ((PhotoPackets.Capture) awaiting.get(null)).token();
			ClientPlayNetworking.send(new PhotoPackets.Pixels(token, slice[0], new byte[slice[1]]));
			// Each bad upload must end in the failure message within 10 ticks.
			assertTrue(game.tickUntil(() -> FAILED.equals(answer(game)), 10));
		}
		// Another slot picked before the request arrives: the client answers with no picture.
		game.use();
		game.selectOnClient(1);
		game.tick(3);
		game.select(0);
		// Another camera of the same kind by the time the picture arrives: the server refuses it.
		game.use();
		game.tick();
		// A new stack of the same item replaces the camera; being the same kind of camera is not
		// enough.
		game.setSlot(0, new ItemStack(ModItems.COMPACT_CAMERA));
		assertTrue(game.tickUntil(() -> FAILED.equals(answer(game)), 10));
		assertEquals(0, count(game, ModItems.UNDEVELOPED_PHOTO));
		// After all the failures the player can shoot again, and only this shot uses film: 2
		// becomes 1.
		assertEquals(NEGATIVE, shoot(game));
		assertEquals(1, count(game, ModItems.FILM));
	}

	@Test
	void sneakingInstallsAndRemovesModulesThroughTheOffhand() {
		Game game = world("modules", new ItemStack(ModItems.MODULAR_CAMERA));
		game.look(0, -90);
		game.sneak(true);
		ItemStack camera = game.player.getMainHandItem();
		Runnable configure = () -> {
			game.use();
			game.tick();
		};
		game.setSlot(40, new ItemStack(ModItems.TELEPHOTO_MODULE, 2));
		configure.run();
		// The second telephoto is refused as already installed, so one of the two stays in the
		// offhand.
		configure.run();
		assertEquals(1, game.player.getOffhandItem().getCount());
		game.setSlot(40, new ItemStack(Items.STONE));
		configure.run();
		game.creative(true);
		game.setSlot(40, new ItemStack(ModItems.FOCUS_MODULE));
		// In creative mode, installing focus leaves the offhand module in place.
		configure.run();
		game.creative(false);
		assertEquals(1, game.player.getOffhandItem().getCount());
		assertTrue(CameraModules.telephoto(camera) && CameraModules.focus(camera));
		List<String> lore = camera.get(DataComponents.LORE).lines().stream().map(Component::getString).toList();
		assertEquals(List.of("Telephoto: installed", "Focus: installed"), lore.subList(4, 6));
		game.setSlot(40, ItemStack.EMPTY);
		// With an empty offhand, one use removes one module, telephoto first.
		configure.run();
		assertEquals(1, count(game, ModItems.TELEPHOTO_MODULE));
		for (int slot = 2; slot < 36; slot++)
			game.setSlot(slot, new ItemStack(Items.STONE));
		// With slots 2 to 35 full of stone, the removed focus module is dropped.
		configure.run();
		dropped(game, ModItems.FOCUS_MODULE);
		configure.run();
		assertFalse(CameraModules.telephoto(camera) || CameraModules.focus(camera));
		assertEquals(List.of("Telephoto module installed", "That module is already installed", "Hold a telephoto or focus module in your offhand",
				"Focus module installed", "Telephoto module removed", "Focus module removed", "No modules to remove"), Game.log("overlay"));
		assertTrue(advancements(game).containsAll(Set.of("meowmories:install_telephoto", "meowmories:install_focus")));
	}

	@Test
	void telephotoAddsRangeAndZoomAndFocusEasesFacingCooldownAndFocusing() throws Exception {
		Game game = world("telephoto", new ItemStack(ModItems.MODULAR_CAMERA), new ItemStack(ModItems.FILM));
		// 23.5 blocks is out of reach for the plain modular camera.
		cat(game, 23.5, 180);
		assertEquals(NO_CAT, shoot(game));
		CameraModules.set(game.player.getMainHandItem(), "telephoto", true);
		assertEquals(SAVED, shoot(game));
		// With telephoto the photo is 512 pixels a side, twice the 256 of the other shots here.
		assertEquals(512, PhotoImages.load(game.level, PhotoImages.id(CameraItem.findSupply(game.player, ModItems.CAT_PHOTO))).size());
		game.press("key.meowmories.viewfinder");
		for (int press = 0; press < 12; press++)
			game.press("key.meowmories.zoom_in");
		game.tick();
		// Twelve presses of zoom in end at the hud's ×12.00 / ×12.
		assertTrue(game.frameText().contains("\u00D712.00 / \u00D712"));

		ItemStack camera = new ItemStack(ModItems.MODULAR_CAMERA);
		CameraModules.set(camera, "focus", true);
		game = world("focus", camera, new ItemStack(ModItems.FILM));
		// Head yaw acos(-0.3): the cat's face is 0.3 towards the player, under the plain 0.35.
		cat(game, 3, (float) Math.toDegrees(Math.acos(-0.3)));
		game.press("key.meowmories.viewfinder");
		game.tick();
		assertEquals(1, Game.log("sound").stream().filter(line -> line.startsWith("meowmories:focus ")).count());
		assertEquals(SAVED, shoot(game));
		// With focus, the 0.3 facing still rates quality 3.
		assertEquals(3, tag(CameraItem.findSupply(game.player, ModItems.CAT_PHOTO)).getIntOr("quality", 0));
		// 18 ticks of cooldown, one of them already gone with the answer.
		game.tick(16);
		// Seventeen ticks after the answer the camera is still cooling; the next tick ends the 18.
		assertTrue(game.player.getCooldowns().isOnCooldown(camera));
		game.tick();
		assertFalse(game.player.getCooldowns().isOnCooldown(camera));
	}
}
