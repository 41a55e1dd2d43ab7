/*
 * Checks the viewfinder by reading the rendered frame, the hud text and sounds logged by Game, the
 * last field of view and hand poses from the game renderer, and the tooltips. Pixels are read
 * inside the centred square SIZE, at LEFT and TOP, or in the margins beside it. Photo shader tests
 * share a config file and the Iris API, so defaultShaderSettings removes the file, reloads the
 * settings and clears the selected pack after every test. aim opens the viewfinder on a cat before
 * most tests begin.
 */
package ru.galratia.meowmories;

import static net.minecraft.world.InteractionHand.MAIN_HAND;
import static net.minecraft.world.InteractionHand.OFF_HAND;
import static ru.galratia.meowmories.ShotExample.aim;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.joml.Matrix4f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import net.fabricmc.loader.api.FabricLoader;
import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import ru.galratia.meowmories.client.PhotoPixels;
import ru.galratia.meowmories.client.PhotoShaderSettings;
import standin.Game;
import standin.Loader;

/**
 * The viewfinder: its hud drawn into the 640 x 360 frame (the centred square of PhotoPixels.cropSide),
 * zoom and the field of view, focus, the recoil of the camera in hand, photo shaders with the Iris
 * stand-in, and the cameras' tooltips and lore.
 */
class ViewfinderTest {
	/**
	 * The square's side comes from PhotoPixels.cropSide, and LEFT and TOP centre it; a side of 360
	 * would give LEFT 140 and TOP 0.
	 */
	private static final int SIZE = PhotoPixels.cropSide(640, 360), LEFT = (640 - SIZE) / 2, TOP = (360 - SIZE) / 2;
	private static final Path CONFIG = FabricLoader.getInstance().getConfigDir().resolve("meowmories-photo.properties");

	private static int rgb(Game game, int x, int y) {
		// Alpha is masked off so colours compare as 0xRRGGBB.
		return game.client.gameRenderer.mainRenderTarget().image.getRGB(x, y) & 0xFFFFFF;
	}

	private static int light(int rgb) {
		// Sum of the three channels, 0 to 765, as a rough brightness: 0x72EB9D gives 114 + 235 +
		// 157 = 506.
		return (rgb >> 16) + (rgb >> 8 & 0xFF) + (rgb & 0xFF);
	}

	private static Matrix4f pose(Game game, InteractionHand hand) {
		// A copy, so the saved pose stays as it was for comparison.
		return new Matrix4f(game.client.gameRenderer.itemInHandRenderer.lastPoses.get(hand));
	}

	private static double zoom(Game game) {
		// Ratio of the half-angle tangents of the options' field of view and the last rendered
		// one: with fov 70, tan 35° is 0.700, so a zoom of 2 renders at about 38.6°.
		return Math.tan(Math.toRadians(game.client.options.fov) / 2) / Math.tan(Math.toRadians(game.client.gameRenderer.lastFov) / 2);
	}

	private static List<String> tooltip(Item item) {
		return Game.tooltip(new ItemStack(item)).stream().map(Component::getString).toList();
	}

	@AfterEach
	void defaultShaderSettings() throws IOException {
		// Each test starts with no config file and no pack selected.
		Files.deleteIfExists(CONFIG);
		PhotoShaderSettings.load();
		IrisApi.getInstance().select(null, false);
	}

	@Test
	void theHudFramesTheShotAndTurnsGreenOnceFocused() {
		Game game = aim("vf_hud", ModItems.COMPACT_CAMERA);
		// The hud colour at the top middle of the square, before focus.
		int frame = rgb(game, LEFT + SIZE / 2, TOP);
		// The margin left of the square is darker than inside it.
		assertTrue(light(rgb(game, 2, TOP + 5)) < light(rgb(game, LEFT + 5, TOP + 5)));
		assertEquals(List.of("Cat mode [Key 5]", "×1.00 / ×2", "Film: 0  ·  No film",
				"Key 25: close  Key 29/Key 27: zoom  Key 6: reset"), game.frameText());
		// The compact camera is in focus on its sixth tick on the same cat.
		game.tick(4);
		// Four ticks in, still unfocused; the next turns the frame green.
		assertEquals(frame, rgb(game, LEFT + SIZE / 2, TOP));
		game.tick();
		assertEquals(0x72EB9D, rgb(game, LEFT + SIZE / 2, TOP));
		game.tick(3);
		// The focus sound plays once, not every tick.
		assertEquals(1, Game.log("sound").stream().filter(line -> line.startsWith("meowmories:focus")).count());
		game.give(new ItemStack(ModItems.FILM));
		game.tick();
		assertTrue(game.frameText().contains("Film: 1  ·  Ready"));
		// The camera cools down; in creative the film is endless.
		game.player.getCooldowns().addCooldown(game.player.getMainHandItem(), 5);
		game.creative(true);
		game.tick();
		assertTrue(game.frameText().contains("Film: ∞  ·  Winding..."));
		game.press("key.meowmories.mode");
		game.tick();
		assertEquals(List.of("Free mode [Key 5]", "×1.00 / ×2", "Free mode: photograph anything"), game.frameText());
		assertEquals(frame, rgb(game, LEFT + SIZE / 2, TOP));
	}

	@Test
	void aSavedShotShowsItsPictureAndRunsTheShutterAndRecoil() throws InterruptedException {
		Game game = aim("vf_shot", ModItems.FILM_CAMERA, new ItemStack(ModItems.FILM));
		int sky = rgb(game, LEFT + SIZE / 2, TOP + 20);
		Matrix4f main = pose(game, MAIN_HAND), off = pose(game, OFF_HAND);
		game.use();
		// The film camera's shot ends as a negative.
		assertTrue(game.tickUntil(() -> game.frameText().contains("Film saved: develop it at a developing station"), 20));
		// The preview sits in the left margin, 64 pixels wide; a negative shows sprocket holes in the paper.
		int left = (LEFT - 64) / 2, top = TOP + SIZE - 70;
		assertEquals(rgb(game, left - 2, top), rgb(game, left + 4, top + 5));
		assertNotEquals(rgb(game, left - 2, top), rgb(game, left + 4, top + 11));
		// After 120 ms the shutter darkens the view and only the main hand has moved.
		Thread.sleep(120);
		game.tick();
		assertTrue(light(rgb(game, LEFT + SIZE / 2, TOP + 20)) < light(sky));
		assertNotEquals(main, pose(game, MAIN_HAND));
		assertEquals(off, pose(game, OFF_HAND));
		// 300 ms later both the view and the main hand are back.
		Thread.sleep(300);
		game.tick();
		assertEquals(sky, rgb(game, LEFT + SIZE / 2, TOP + 20));
		assertEquals(main, pose(game, MAIN_HAND));
		// A finished photo previews its own image.
		game.setSlot(0, new ItemStack(ModItems.PROFESSIONAL_CAMERA));
		game.give(new ItemStack(ModItems.FILM));
		game.tick();
		game.press("key.meowmories.viewfinder");
		game.tick();
		game.use();
		// The preview blit ends with its left, top, right and bottom, a 64-pixel square.
		String rect = " " + left + " " + top + " " + (left + 64) + " " + (top + 64);
		assertTrue(game.tickUntil(() -> game.client.gameRenderer.lastGui.blits.stream().anyMatch(blit -> blit.endsWith(rect)), 20));
		assertNotEquals(rgb(game, left - 2, top), rgb(game, left + 4, top + 5));
	}

	@Test
	void zoomKeysNarrowTheFieldOfViewUpToTheCamerasMaximum() {
		Game game = aim("vf_zoom", ModItems.COMPACT_CAMERA);
		// Four presses reach the compact camera's ×2 cap.
		for (int press = 0; press < 4; press++)
			game.press("key.meowmories.zoom_in");
		game.tick();
		assertEquals(2.0, zoom(game), 1e-4);
		assertTrue(game.frameText().contains("×2.00 / ×2"));
		game.press("key.meowmories.zoom_out");
		game.tick();
		// One zoom-out step from 2 gives 1.6.
		assertEquals(1.6, zoom(game), 1e-4);
		// A closed viewfinder leaves the game's field of view and ignores the zoom keys.
		game.press("key.meowmories.viewfinder");
		game.press("key.meowmories.zoom_out");
		game.tick();
		// Closed, the view is back at 1.0 and the key is ignored, so reopening restores 1.6.
		assertEquals(1.0, zoom(game), 1e-4);
		game.press("key.meowmories.viewfinder");
		game.tick();
		assertEquals(1.6, zoom(game), 1e-4);
		game.press("key.meowmories.zoom_reset");
		game.tick();
		assertEquals(1.0, zoom(game), 1e-4);
		assertTrue(game.frameText().contains("×1.00 / ×2"));
	}

	@Test
	void aStoredZoomIsCappedAgainWhenTheTelephotoComesOut() {
		Game game = aim("vf_telephoto", ModItems.MODULAR_CAMERA);
		// The offhand holds the telephoto module; a sneak-use looking up installs it.
		game.setSlot(40, new ItemStack(ModItems.TELEPHOTO_MODULE));
		game.look(0, -90);
		game.sneak(true);
		game.use();
		game.tick();
		game.press("key.meowmories.viewfinder");
		for (int press = 0; press < 12; press++)
			game.press("key.meowmories.zoom_in");
		game.tick();
		// With the telephoto the zoom reaches 12.
		assertEquals(12.0, zoom(game), 1e-3);
		// Still sneaking, so this use takes the module out.
		game.use();
		game.tick();
		game.press("key.meowmories.viewfinder");
		game.tick();
		// Without it the stored 12 is capped to 10.
		assertEquals(10.0, zoom(game), 1e-3);
		assertTrue(game.frameText().contains("×10.00 / ×10"));
		game.press("key.meowmories.zoom_reset");
		game.tick();
	}

	@Test
	void theShaderKeyTogglesPhotoShadersAndKeepsTheChoice() throws IOException {
		Game game = Game.start("vf_shader_key");
		game.setSlot(0, new ItemStack(ModItems.COMPACT_CAMERA));
		// The first press turns photo shaders off from the default on.
		game.press("key.meowmories.photo_shaders");
		game.tick();
		assertTrue(game.frameText().contains("Shaders in photos: off"));
		assertTrue(tooltip(ModItems.COMPACT_CAMERA).contains("Key 10: shaders in photos (OFF)"));
		// Reloading from disk shows the choice was saved.
		PhotoShaderSettings.load();
		assertFalse(PhotoShaderSettings.includeShaders());
		Files.delete(CONFIG);
		// A directory in place of the config file makes saving fail, so the setting stays off.
		Files.createDirectory(CONFIG);
		game.press("key.meowmories.photo_shaders");
		game.tick();
		assertTrue(game.frameText().contains("Could not change photo settings"));
		assertFalse(PhotoShaderSettings.includeShaders());
		Files.delete(CONFIG);
		game.press("key.meowmories.photo_shaders");
		game.tick();
		assertTrue(game.frameText().contains("Shaders in photos: on"));
	}

	/** Uses the camera in the hotbar slot and ticks 12 times; true when Iris's shaders were off on some tick. */
	private static boolean shotSwitchedShadersOff(Game game, int slot) {
		game.select(slot);
		game.use();
		boolean off = false;
		// off records whether any of the 12 ticks had no shader pack in use.
		for (int tick = 0; tick < 12; tick++) {
			game.tick();
			off |= !IrisApi.getInstance().isShaderPackInUse();
		}
		return off;
	}

	@Test
	void aCaptureWithoutShadersSwitchesThePackOffAndBack() throws IOException {
		// A crash mid-capture left shaders off and the mark set: the next start switches them back on.
		Files.writeString(CONFIG, "restore_pending=true\n");
		PhotoShaderSettings.load();
		// Iris counts as loaded, with a pack selected but disabled.
		Loader.addLoadedMod("iris");
		IrisApi iris = IrisApi.getInstance();
		iris.select("pack", false);
		iris.setShadersEnabledAndApply(false);
		Game game = aim("vf_iris", ModItems.PROFESSIONAL_CAMERA, new ItemStack(ModItems.FILM, 3),
				new ItemStack(ModItems.FILM_CAMERA), new ItemStack(ModItems.COMPACT_CAMERA));
		// Start-up switched shaders back on and cleared the mark.
		assertTrue(iris.isShaderPackInUse());
		assertTrue(Files.readString(CONFIG).contains("restore_pending=false"));
		// With shaders in photos, the professional camera in slot 0 leaves the pack on.
		assertFalse(shotSwitchedShadersOff(game, 0));
		game.press("key.meowmories.photo_shaders");
		game.tick();
		// After the toggle, the film camera in slot 2 turns the pack off and back on.
		assertTrue(shotSwitchedShadersOff(game, 2));
		assertTrue(iris.isShaderPackInUse());
		// Two shots used two of the three films in slot 1.
		assertEquals(1, game.player.getInventory().getItem(1).getCount());
		// Switching fails: the capture fails, then the restore, each with its message.
		iris.select("pack", true);
		shotSwitchedShadersOff(game, 3);
		assertEquals(List.of("Could not capture the photo with shaders", "Could not restore shader settings"), Game.log("chat"));
		// The mark stays set, so the next start restores shaders.
		assertTrue(PhotoShaderSettings.needsRestore());
	}

	@Test
	void cameraTooltipsNameTheirSizeSupplyKeysAndLore() {
		Game.start("vf_tooltips");
		// The three key lines are shared by the compact and modular tooltips.
		List<String> keys = List.of("Right Button: shoot  Key 25: viewfinder  Key 5: mode",
				"Key 10: shaders in photos (ON)", "Key 29/Key 27: zoom  Key 6: reset zoom");
		List<String> shared = List.of("Use on a cat to take its photo", "Sneak-use on your tamed cat to give it the camera");
		assertEquals(List.of("Compact Camera", "Small and simple; takes film negatives", shared.get(0), shared.get(1),
				"Photo size: 256x256", "Uses compact film or film", keys.get(0), keys.get(1), keys.get(2)),
				tooltip(ModItems.COMPACT_CAMERA));
		assertEquals(List.of("Modular Camera", "Longest range, sharp photos; accepts modules", shared.get(0), shared.get(1),
				"Sneak-use to install the offhand module or remove one", "Telephoto: empty", "Focus: empty",
				"Photo size: 512x512", "Uses film", keys.get(0), keys.get(1), keys.get(2)), tooltip(ModItems.MODULAR_CAMERA));
		assertEquals(List.of("Film Camera", "Longer range; takes film negatives", shared.get(0), shared.get(1),
				"Photo size: 256x256", "Uses film"), tooltip(ModItems.FILM_CAMERA).subList(0, 6));
		assertEquals(List.of("Professional Camera", "Long range; prints finished photos", shared.get(0), shared.get(1),
				"Photo size: 256x256", "Uses film"), tooltip(ModItems.PROFESSIONAL_CAMERA).subList(0, 6));
	}
}
