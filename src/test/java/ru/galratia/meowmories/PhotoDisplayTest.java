/*
 * Checks the photo display path end to end: helpers build photo items whose image is saved in the
 * world, or whose map tiles are saved as server map data. Tests place those items where the player
 * holds or sees them, tick the game, and check what reaches the client as photo textures, render
 * submissions or client map data. Timing matters throughout: the waited helper sleeps past the
 * server's rate limits between requests, so a request sent too soon is refused rather than
 * answered. Each test starts its own named world.
 */
package ru.galratia.meowmories;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Consumer;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.level.storage.LevelResource;
import ru.galratia.meowmories.client.PhotoTextures;
import standin.Game;

/**
 * Photos shown on the client: images the client asks for and the server sends in slices
 * (PhotoTextures, PhotoTransfer), held and framed photos drawn by RealPhotoRenderer, and the map
 * tiles the server sends (PhotoCapture).
 */
class PhotoDisplayTest {
	/** A photo whose image, random pixels, is saved in the world. */
	private static ItemStack imagePhoto(Game game, int size) throws Exception {
		// Three bytes per pixel, so a side of 256 needs 196,608 random bytes.
		byte[] rgb = new byte[size * size * 3];
		ThreadLocalRandom.current().nextBytes(rgb);
		ItemStack photo = new ItemStack(ModItems.CAT_PHOTO);
		// The image is saved first and what save returns is attached with the size, so
		// PhotoImages.id and PhotoImages.load later find this same image.
		PhotoImages.attach(photo, PhotoImages.save(game.level, new PhotoImage(size, 1, rgb)), size);
		// The real_photo item model is what the rendering test expects to see drawn as a photo.
		photo.set(DataComponents.ITEM_MODEL, Meowmories.id("real_photo"));
		return photo;
	}

	/** A photo of map tiles, each saved on the server with random colours. */
	private static ItemStack mapPhoto(Game game, int... ids) {
		CompoundTag tag = new CompoundTag();
		// Both the first id alone and the full id list are written under the meowmories key of the
		// custom data.
		tag.putInt("image_map_id", ids[0]);
		tag.putIntArray("image_map_ids", ids);
		CompoundTag root = new CompoundTag();
		root.put("meowmories", tag);
		ItemStack photo = new ItemStack(ModItems.CAT_PHOTO);
		photo.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
		photo.set(DataComponents.ITEM_MODEL, Meowmories.id("real_photo"));
		for (int id : ids) {
			// Each tile gets fresh map data filled with random colour bytes, so a client copy can
			// be compared byte for byte.
			MapItemSavedData data = MapItemSavedData.createFresh(0, 0, (byte) 0, false, false, Level.OVERWORLD);
			ThreadLocalRandom.current().nextBytes(data.colors);
			game.level.setMapData(new MapId(id), data);
		}
		return photo;
	}

	private static DynamicTexture texture(ItemStack photo) {
		// Textures are registered as meowmories:photo/<image id>; the tests read null as not
		// received yet.
		return (DynamicTexture) Minecraft.getInstance().getTextureManager().getTexture(Meowmories.id("photo/" + PhotoImages.id(photo)));
	}

	private static void ask(ItemStack photo) {
		// Calls PhotoTextures.get directly with the photo's id and size, so a test can cause a
		// request without drawing the item.
		PhotoTextures.get(PhotoImages.id(photo), PhotoImages.size(photo));
	}

	private static MapItemSavedData map(Game game, int id) {
		// Reads the client level's copy, which the tests expect to stay null until the server has
		// sent that map.
		return game.clientLevel.getMapData(new MapId(id));
	}

	private static int[] maps(Game game, int... ids) {
		// Keeps only the ids the client already has, in the given order, so one array assertion
		// names exactly which tiles arrived.
		return IntStream.of(ids).filter(id -> map(game, id) != null).toArray();
	}

	/** Holds an album with the photo in it and opens it, looking at the sky. */
	private static void openAlbum(Game game, ItemStack photo) {
		ItemStack album = new ItemStack(ModItems.PHOTO_ALBUM);
		album.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(List.of(photo)));
		game.setSlot(0, album);
		// Looking straight up leaves nothing to hit, so use opens the held album rather than
		// acting on a block.
		game.look(0, -90);
		game.use();
	}

	/** Waits out a rate limit; true, for tickUntil. */
	private static boolean waited(long millis) {
		// The deadline uses nanoTime; 35 ms sets it 35,000,000 ns ahead.
		long end = System.nanoTime() + millis * 1_000_000;
		// parkNanos may return early, so the loop parks again for whatever time is left.
		while (System.nanoTime() < end)
			LockSupport.parkNanos(end - System.nanoTime());
		// Always true, so it can lead a tickUntil condition with && and make every poll wait
		// first.
		return true;
	}

	@Test
	void aDrawnPhotoAsksForItsImageAndShowsItAsATexture() throws Exception {
		Game game = Game.start("display_image");
		ItemStack photo = imagePhoto(game, 256);
		game.setSlot(0, photo);
		// Holding the photo is enough for the client to ask for it; up to 5 ticks are allowed for
		// the image to arrive.
		assertTrue(game.tickUntil(() -> texture(photo) != null, 5));
		PhotoImage image = PhotoImages.load(game.level, PhotoImages.id(photo));
		// Every pixel is compared, index i giving x = i % 256 and y = i / 256; i = 257 checks
		// pixel (1, 1).
		for (int i = 0; i < 256 * 256; i++)
			assertEquals(image.argb(i % 256, i / 256), texture(photo).getPixels().getPixel(i % 256, i / 256));
	}

	@Test
	void heldAndFramedPhotosAreDrawnThroughTheRealPhotoModel() throws Exception {
		Game game = Game.start("display_model");
		ItemStack held = imagePhoto(game, 256);
		game.setSlot(0, held);
		assertTrue(game.tickUntil(() -> texture(held) != null, 5));
		// One more tick draws a frame with the texture in place.
		game.tick();
		var frame = game.client.gameRenderer.lastSubmissions;
		// Two submissions of the same photo texture, one for each face.
		assertEquals(Collections.nCopies(2, "text meowmories:photo/" + PhotoImages.id(held)), frame.submitted);
		// The back face covers the same square, mirrored, just behind the front face.
		for (int i = 0; i < 4; i++)
			assertEquals(0, frame.vertices.get(i ^ 1).distance(frame.vertices.get(4 + i).add(0, 0, 0.04F)), 1e-5);
		game.setSlot(0, ItemStack.EMPTY);
		game.spawnItemFrame(3, 64, 5, mapPhoto(game, 10, 11, 12, 13));
		// Four tiles should give eight submissions; each poll first waits 35 ms so tile requests
		// are not refused, for up to 20 ticks.
		assertTrue(game.tickUntil(() -> waited(35) && game.client.gameRenderer.lastSubmissions.submitted.size() == 8, 20));
		frame = game.client.gameRenderer.lastSubmissions;
		// Tiles go row by row from the top left.
		for (int i = 0; i < 4; i++) {
			assertEquals("map minecraft:map/" + (10 + i), frame.submitted.get(i));
			// Tile i starts at column i % 2 and row i / 2, half a block apart: tile 3 is at x 3.5,
			// y 64.5, on the frame's face at z 5.52.
			assertEquals(0, frame.vertices.get(i).distance(3 + i % 2 * 0.5F, 65 - i / 2 * 0.5F, 5.52F), 1e-4);
		}
	}

	@Test
	void aRequestedMapArrivesWhole() {
		Game game = Game.start("display_map");
		game.setSlot(0, mapPhoto(game, 7));
		// Only holding the photo asks for map 7.
		assertTrue(game.tickUntil(() -> map(game, 7) != null, 5));
		// All colour bytes must match the server's copy.
		assertArrayEquals(game.level.getMapData(new MapId(7)).colors, map(game, 7).colors);
	}

	@Test
	void imagesAreSentOnlyForPhotosThePlayerCouldSee() throws Exception {
		Game game = Game.start("display_visible");
		// The second player stands at x 40: distance 40 is expected to count as in sight, distance
		// 50 not.
		ServerPlayer other = new ServerPlayer(game.level, "Other");
		other.setPos(40, 64, 0);
		// Listed among the server's players, so its hands count in the visibility checks.
		game.server.getPlayerList().getPlayers().add(other);
		// Nowhere; dropped near, far; another player's offhand, hand near, far; an open menu; framed near, far.
		boolean[] seen = {false, true, false, true, true, false, true, true, false};
		List<Consumer<ItemStack>> places = List.of(photo -> {
		}, photo -> game.level.addFreshEntity(new ItemEntity(game.level, 0.5, 64, 40, photo)),
				photo -> game.level.addFreshEntity(new ItemEntity(game.level, 0.5, 64, 50, photo)),
				photo -> other.getInventory().setItem(40, photo), photo -> other.getInventory().setItem(0, photo), photo -> {
					other.setPos(50, 64, 0);
					other.getInventory().setItem(0, photo);
				}, photo -> openAlbum(game, photo), photo -> game.spawnItemFrame(40, 64, 0, photo),
				photo -> game.spawnItemFrame(50, 64, 0, photo));
		for (int i = 0; i < seen.length; i++) {
			ItemStack photo = imagePhoto(game, 256);
			places.get(i).accept(photo);
			// Each photo is asked for directly, then given 3 ticks to arrive.
			ask(photo);
			game.tick(3);
			assertEquals(seen[i], texture(photo) != null);
			// 110 ms between cases keeps each request outside the 100 ms window after the previous
			// one.
			waited(110);
		}
	}

	@Test
	void imageRequestsAreLimitedQueuedOnceAndSentInSlicesOneAfterAnother() throws Exception {
		Game game = Game.start("display_queue");
		ItemStack[] photos = new ItemStack[6];
		// Slots 1 to 6 hold the photos, so the player sees every one.
		for (int i = 0; i < 6; i++)
			game.setSlot(i + 1, photos[i] = imagePhoto(game, 512));
		// Tick by tick: two at once (the second within 100 ms), the first again, then one over four.
		int[][] requests = {{0, 1}, {2}, {3}, {0}, {4}, {5}};
		// arrival[i] keeps the first tick photo i's texture existed, 0 if never: photo 0 ends on
		// tick 6, and 2, 3 and 4 follow on ticks 12, 18 and 24; 1 came within 100 ms of 0, the
		// repeat of 0 adds nothing, and 5 would be fifth in the queue, so 1 and 5 stay 0.
		int[] arrival = new int[6];
		for (int tick = 1; tick <= 30; tick++) {
			if (tick <= requests.length) {
				// Each batch comes at least 110 ms after the last, so only photo 1, sent right
				// after photo 0, falls inside the limit.
				waited(110);
				for (int photo : requests[tick - 1])
					ClientPlayNetworking.send(new PhotoPackets.RequestImage(PhotoImages.id(photos[photo])));
			}
			game.tick();
			// Checked after every tick, so the recorded tick is the one the last slice arrived.
			for (int i = 0; i < 6; i++)
				if (arrival[i] == 0 && texture(photos[i]) != null)
					arrival[i] = tick;
		}
		// 512 x 512 x 3 bytes are 48 slices of 16384: six ticks of eight slices an image.
		assertArrayEquals(new int[] {6, 0, 12, 18, 24, 0}, arrival);
	}

	@Test
	void aShotsImageThatFindsTheQueueFullIsAskedForOnceTwoSecondsHavePassed() {
		Game game = ShotExample.aim("display_expected", ModItems.PROFESSIONAL_CAMERA, new ItemStack(ModItems.FILM));
		// Four 512-size transfers fill this player's queue before the shot's image can join it.
		for (int i = 0; i < 4; i++)
			PhotoTransfer.send(game.player, UUID.randomUUID(), new PhotoImage(512, 1, new byte[512 * 512 * 3]));
		long shot = System.nanoTime();
		game.use();
		// Polls every 50 ms for up to 70 ticks for the texture of the photo CameraItem.findSupply
		// returns from the inventory.
		assertTrue(game.tickUntil(() -> waited(50) && texture(CameraItem.findSupply(game.player, ModItems.CAT_PHOTO)) != null, 70));
		// The image must not come before two seconds after the shot.
		assertTrue(System.nanoTime() - shot >= 2_000_000_000L);
	}

	@Test
	void aSliceOutOfOrderOrOfAnotherSizeDropsThePartialImage() throws Exception {
		Game game = Game.start("display_slices");
		ItemStack photo = imagePhoto(game, 256);
		// The stored bytes are read back so slices can be sent by hand.
		byte[] rgb = PhotoImages.load(game.level, PhotoImages.id(photo)).rgb();
		// 256 x 256 x 3 bytes are 12 slices: slice 1 is skipped, then slice 6 comes in another size, then
		// a transfer stops partway and the image is sent again whole.
		for (int[] order : new int[][] {{0, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11}, {0, 1, 2, 3, 4, 5, -6, 7, 8, 9, 10, 11}, {0, 1, 2}}) {
			// A negative index sends that slice with size 512 instead of 256; each slice carries
			// its offset, slice * 16384, so slice 6 starts at 98,304.
			for (int slice : order)
				ServerPlayNetworking.send(game.player, new PhotoPackets.ImageChunk(PhotoImages.id(photo), slice < 0 ? 512 : 256,
						Math.abs(slice) * 16384, Arrays.copyOfRange(rgb, Math.abs(slice) * 16384, Math.abs(slice) * 16384 + 16384)));
			game.tick();
			// After each broken sequence there is still no texture.
			assertNull(texture(photo));
		}
		// Twelve slices of 16,384 bytes make the 196,608 bytes of a 256-pixel image; only this
		// full run in order builds the texture.
		for (int slice = 0; slice < 12; slice++)
			ServerPlayNetworking.send(game.player, new PhotoPackets.ImageChunk(PhotoImages.id(photo), 256, slice * 16384,
					Arrays.copyOfRange(rgb, slice * 16384, slice * 16384 + 16384)));
		game.tick();
		assertNotNull(texture(photo));
	}

	@Test
	void missingOrDamagedImagesAreLoggedAndSkipped() throws Exception {
		Game game = Game.start("display_damaged");
		ItemStack missing = imagePhoto(game, 256), damaged = imagePhoto(game, 256);
		// Images live in the world's data/meowmories_photos folder as <id>.rgb.gz.
		Path photos = game.server.getWorldPath(LevelResource.ROOT).resolve("data/meowmories_photos");
		Files.delete(photos.resolve(PhotoImages.id(missing) + ".rgb.gz"));
		// Three bytes are too short for any gzip stream, so this file is damaged rather than
		// missing.
		Files.write(photos.resolve(PhotoImages.id(damaged) + ".rgb.gz"), new byte[3]);
		game.setSlot(1, missing);
		game.setSlot(2, damaged);
		// System.err is swapped for a buffer so the log can be read; the finally restores it even
		// when an assertion fails.
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log, true));
		try {
			for (ItemStack photo : List.of(missing, damaged)) {
				ask(photo);
				game.tick(3);
				assertNull(texture(photo));
				assertTrue(log.toString().contains("Photo " + PhotoImages.id(photo) + " is missing or damaged"));
				waited(110);
			}
		} finally {
			System.setErr(err);
		}
	}

	@Test
	void leavingOrStoppingDropsQueuesAndRates() throws Exception {
		Game game = Game.start("display_leave");
		// Each round ends the player's session one way: a disconnect event, then a server stop
		// event.
		for (Runnable end : List.<Runnable>of(() -> ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(game.player.connection, game.server),
				() -> ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(game.server))) {
			ItemStack big = imagePhoto(game, 512), small = imagePhoto(game, 256);
			game.setSlot(1, big);
			game.setSlot(2, small);
			// The 512 image needs 48 slices, six ticks at eight a tick, so it is still in flight
			// when the session ends.
			ask(big);
			game.tick();
			end.run();
			ask(small);
			game.tick(3);
			// Asked for after the end, the small image arrives within 3 ticks, so no earlier queue
			// or rate still holds it back.
			assertNotNull(texture(small));
			game.tick(6);
			// Six more ticks would finish the big image, yet it never comes: its transfer was
			// dropped.
			assertNull(texture(big));
			waited(110);
		}
	}

	@Test
	void mapTilesAreAskedForOneAtATimeOncePerMapAndAgainInANewLevel() {
		Game game = Game.start("display_tiles");
		ItemStack photo = mapPhoto(game, 20, 21, 22, 23);
		// Map 23 is removed on the server, so one tile cannot be sent.
		game.level.setMapData(new MapId(23), null);
		game.setSlot(0, photo);
		game.tick(2);
		// After two ticks only the first tile is there: tiles are asked for one at a time.
		assertArrayEquals(new int[] {20}, maps(game, 20, 21, 22, 23));
		// Polling 35 ms apart, tile 22 arrives within 10 ticks.
		assertTrue(game.tickUntil(() -> waited(35) && map(game, 22) != null, 10));
		game.tick();
		// Map 23 now exists on the server, but the client already asked for it once, so it does
		// not come within 8 ticks.
		mapPhoto(game, 23);
		assertFalse(game.tickUntil(() -> waited(35) && map(game, 23) != null, 8));
		// A new level asks again, so tile 20 arrives within two ticks.
		Game next = Game.start("display_tiles_again");
		next.setSlot(0, mapPhoto(next, 20, 21, 22, 23));
		next.tick(2);
		assertNotNull(map(next, 20));
	}

	@Test
	void mapsAreSentOnlyForPhotosInTheMenuOrNearbyFramesNeverForNegativeIds() {
		Game game = Game.start("display_map_rules");
		ItemFrame near = game.spawnItemFrame(40, 64, 0, mapPhoto(game, 31));
		ItemFrame far = game.spawnItemFrame(50, 64, 0, mapPhoto(game, 32));
		// Five ticks 35 ms apart give both frames' tiles time past the rate limit.
		for (int i = 0; i < 5; i++) {
			waited(35);
			game.tick();
		}
		// Only the frame at distance 40 had its map sent.
		assertArrayEquals(new int[] {31}, maps(game, 31, 32));
		near.discard();
		far.discard();
		ItemStack negative = mapPhoto(game, -1);
		// A negative MAP_ID component as well, so neither id source leads to a negative map being
		// sent.
		negative.set(DataComponents.MAP_ID, new MapId(-1));
		game.setSlot(1, negative);
		game.setSlot(2, mapPhoto(game, 33));
		game.setSlot(3, mapPhoto(game, 34));
		// Map 35 exists on the server but no held photo shows it.
		mapPhoto(game, 35);
		// One answer per 20 ms; none for a negative id.
		int[][] requests = {{-1, 33, 34}, {35}, {34}};
		// Step 1: -1 gets nothing, 33 is answered and 34 falls in the same 20 ms; step 2: 35 is
		// not shown, so nothing; step 3: 34, asked again 25 ms later, arrives.
		int[][] arrived = {{33}, {33}, {33, 34}};
		for (int step = 0; step < 3; step++) {
			waited(25);
			for (int id : requests[step])
				ClientPlayNetworking.send(new PhotoPackets.RequestMap(id));
			game.tick();
			assertArrayEquals(arrived[step], maps(game, -1, 33, 34, 35));
		}
	}

	@Test
	void openingTheAlbumOrTheStationSendsTheMapsOfItsPhotos() {
		Game game = Game.start("display_open");
		// Opening the album sends its photo's map within one tick.
		openAlbum(game, mapPhoto(game, 40));
		game.tick();
		assertNotNull(map(game, 40));
		game.closeScreen();
		game.tick();
		// The station stands at (0, 65, 2); looking level and using it opens it with a map photo
		// in its output slot.
		var station = (DevelopingStationBlockEntity) game.placeBlock(ModBlocks.DEVELOPING_STATION, new BlockPos(0, 65, 2));
		station.setItem(DevelopingStationBlockEntity.OUTPUT, mapPhoto(game, 41));
		game.look(0, 0);
		game.use();
		game.tick();
		assertNotNull(map(game, 41));
	}

	@Test
	void framedPhotosNearAPlayerLoseTheirMapIdEvery40Ticks() {
		Game game = Game.start("display_frames");
		ItemStack photo = mapPhoto(game, 50, 51, 52, 53);
		// The map photo also carries a MAP_ID component, which the near frame is expected to lose.
		photo.set(DataComponents.MAP_ID, new MapId(50));
		ItemStack vanillaMap = new ItemStack(Items.MAP);
		vanillaMap.set(DataComponents.MAP_ID, new MapId(50));
		// A legacy photo whose only map is its map id keeps it.
		ItemStack legacyPhoto = new ItemStack(ModItems.CAT_PHOTO);
		legacyPhoto.set(DataComponents.MAP_ID, new MapId(54));
		ItemFrame near = game.spawnItemFrame(40, 64, 0, photo), far = game.spawnItemFrame(50, 64, 0, photo),
				vanilla = game.spawnItemFrame(1, 64, 3, vanillaMap), legacy = game.spawnItemFrame(3, 64, 1, legacyPhoto);
		// After 39 ticks the component is still there; the 40th removes it.
		game.tick(39);
		assertTrue(near.getItem().has(DataComponents.MAP_ID));
		game.tick();
		assertFalse(near.getItem().has(DataComponents.MAP_ID));
		// The tile ids in the custom data are kept.
		assertArrayEquals(new int[] {50, 51, 52, 53}, PhotoMaps.ids(near.getItem()));
		// The frame at distance 50, the vanilla map and the legacy photo keep their map ids.
		assertTrue(far.getItem().has(DataComponents.MAP_ID));
		assertTrue(vanilla.getItem().has(DataComponents.MAP_ID));
		assertArrayEquals(new int[] {54}, PhotoMaps.ids(legacy.getItem()));
	}
}
