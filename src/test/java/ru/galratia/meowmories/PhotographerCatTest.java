/*
 * Checks photographer cats through the player's own actions: useOn aims at the middle of a cat and
 * uses the held item, photographer turns a freshly spawned tamed cat into one with a sneak-use of
 * a modular camera, and shoot takes a compact camera shot of it. Assertions read the cat's state
 * through PhotographerCat's static poseStart, lastShot and reactionStart, which are -1 when there
 * is none, and compare it with the level's game time. Waits are bounded tickUntil polls, after
 * which the measured delay must fall inside a range.
 */
package ru.galratia.meowmories;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.galratia.meowmories.PhotographerCat.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import standin.Game;

/**
 * Photographer cats: a camera given to one's own tamed cat, the cat's poses and shots on its ticks,
 * its reaction to the player's saved photos, and the coat its portraits record. The player stands
 * at (0.5, 64, 0.5); the photographer sits 2 blocks ahead.
 */
class PhotographerCatTest {
	private static final String CREATED = "Your cat is now a photographer!";
	private static final String NOT_OWNED = "Only your own tamed cat can take a camera";

	/** Turns the player to the middle of the cat and right-clicks it. */
	private static void useOn(Game game, Cat cat, boolean sneaking) {
		// dx and dz point from player to cat; dy is how far the eyes sit above the cat's centre.
		double dx = cat.getX() - game.player.getX(), dz = cat.getZ() - game.player.getZ();
		double dy = game.player.getEyeY() - cat.getBoundingBox().getCenter().y;
		// Yaw atan2(-dx, dz) gives 0 for a cat straight ahead along +z and -90 for one along +x; a
		// positive dy gives a positive pitch, looking down.
		game.look((float) Math.toDegrees(Math.atan2(-dx, dz)), (float) Math.toDegrees(Math.atan2(dy, Math.hypot(dx, dz))));
		game.sneak(sneaking);
		game.use();
		game.tick();
		// Sneaking is turned off after the tick so later uses are plain.
		game.sneak(false);
	}

	/** A tamed cat 2 blocks ahead, given a modular camera (which sneaking would otherwise set up). */
	private static Cat photographer(Game game, String coat) {
		// Tamed and facing the player from (0.5, 64, 2.5).
		Cat cat = game.spawnCat(coat, 0.5, 64, 2.5, 180, true);
		game.setSlot(0, new ItemStack(ModItems.MODULAR_CAMERA));
		// The sneak-use hands the camera over.
		useOn(game, cat, true);
		return cat;
	}

	/** Takes a compact camera shot of the cat; true once its negative is saved. */
	private static boolean shoot(Game game, Cat cat) {
		// Slot 0 gets a compact camera, as the modular one was given away.
		game.setSlot(0, new ItemStack(ModItems.COMPACT_CAMERA));
		game.setSlot(1, new ItemStack(ModItems.COMPACT_FILM));
		game.press("key.meowmories.viewfinder");
		game.tick();
		useOn(game, cat, false);
		// Up to 100 ticks for the film in slot 1 to become an undeveloped photo.
		return game.tickUntil(() -> game.player.getInventory().getItem(1).is(ModItems.UNDEVELOPED_PHOTO), 100);
	}

	private static boolean posing(Game game, Cat cat, int maxTicks) {
		// poseStart is negative outside a pose.
		return game.tickUntil(() -> poseStart(cat) >= 0, maxTicks);
	}

	@Test
	void sneakUsingACameraOnOnesOwnCatMakesItAPhotographer() {
		Game game = Game.start("pm_gift");
		Cat cat = photographer(game, "minecraft:tabby");
		assertTrue(isPhotographer(cat));
		// Looked up by its attachment id; persistent, so it is saved with the cat.
		var status = AttachmentRegistry.TYPES.get(Meowmories.id("photographer_status"));
		assertTrue(status.isPersistent());
		assertEquals(Boolean.TRUE, cat.getAttached(status));
		// The camera leaves the player's hand.
		assertTrue(game.player.getInventory().getItem(0).isEmpty());
		assertEquals(List.of(CREATED), Game.log("overlay"));
		assertTrue(Game.log("advancement").contains("meowmories:pm_photo"));
	}

	@Test
	void onlyOnesOwnTamedCatThatIsNoPhotographerYetTakesTheCamera() {
		Game game = Game.start("pm_refused");
		game.setSlot(0, new ItemStack(ModItems.MODULAR_CAMERA));
		Cat stray = game.spawnCat("minecraft:tabby", 0.5, 64, 2.5, 180, false);
		Cat others = game.spawnCat("minecraft:tabby", 2.5, 64, 0.5, 90, false);
		others.tame(new ServerPlayer(game.level, "Other"));
		Cat own = game.spawnCat("minecraft:tabby", -1.5, 64, 0.5, -90, true);
		useOn(game, stray, true);
		useOn(game, others, true);
		// A plain use on one's own cat neither gives the camera nor logs a message.
		useOn(game, own, false);
		for (Cat cat : List.of(stray, others, own))
			assertFalse(isPhotographer(cat));
		assertEquals(List.of(NOT_OWNED, NOT_OWNED), Game.log("overlay"));
		assertEquals(List.of(), Game.log("advancement"));
		// In creative the cat still becomes a photographer while the camera stays, so the later
		// refused use ends with one camera held.
		game.creative(true);
		useOn(game, own, true);
		game.creative(false);
		useOn(game, own, true);
		assertTrue(isPhotographer(own));
		assertEquals(List.of(NOT_OWNED, NOT_OWNED, CREATED, "This cat is already a photographer"), Game.log("overlay"));
		assertEquals(1, game.player.getInventory().getItem(0).getCount());
	}

	@Test
	void aCalmPhotographerPosesShootsOnceAtTick22AndWaits() {
		Game game = Game.start("pm_life");
		Cat cat = photographer(game, "minecraft:tabby");
		Cat plain = game.spawnCat("minecraft:tabby", 4.5, 64, 4.5, 0, true);
		// The owner stands diagonally behind, so the posing cat's head turns to yaw 135.
		game.moveTo(-1.5, 64, 0.5);
		assertTrue(posing(game, cat, 600));
		long start = poseStart(cat);
		// The log is cleared so only this pose's sound and particle are left.
		Game.LOG.clear();
		assertTrue(game.tickUntil(() -> poseStart(cat) < 0, 44));
		// The pose lasts POSE_TICKS and its one shot falls CLICK_TICK ticks after its start.
		assertEquals(start + POSE_TICKS, game.level.getGameTime());
		assertEquals(start + CLICK_TICK, lastShot(cat));
		assertEquals(List.of("meowmories:compact_shutter at 0 64 2 neutral volume 0.24 pitch 1.18"), Game.log("sound"));
		assertEquals(List.of("minecraft:end_rod at 0.30 64.49 2.30"), Game.log("particle"));
		assertTrue(posing(game, cat, 800));
		long wait = poseStart(cat) - start - POSE_TICKS;
		// The next pose begins 400 to 799 ticks after the last one ended.
		assertTrue(wait >= 400 && wait < 800, "waited " + wait);
		// A tamed cat without the camera never shoots.
		assertEquals(-1, lastShot(plain));
	}

	@Test
	void anUncalmPhotographerDropsItsPoseAndRetriesLater() {
		Game game = Game.start("pm_uncalm");
		Cat cat = photographer(game, "minecraft:tabby");
		assertTrue(posing(game, cat, 600));
		// Five upsets: moving, in water, hurt, lying down and targeting the player.
		List<Runnable> upsets = List.of(() -> cat.setDeltaMovement(new Vec3(0.1, 0, 0)), () -> cat.setInWater(true),
				() -> cat.hurtTime = 10, () -> cat.setLying(true), () -> cat.setTarget(game.player));
		for (Runnable upset : upsets) {
			upset.run();
			game.tick();
			// The game time the pose was dropped, from which the retry delay is measured.
			long dropped = game.level.getGameTime();
			assertEquals(-1, poseStart(cat));
			// All upsets are undone each round, so the cat can pose again.
			cat.setDeltaMovement(Vec3.ZERO);
			cat.setInWater(false);
			cat.hurtTime = 0;
			cat.setLying(false);
			cat.setTarget(null);
			assertTrue(posing(game, cat, 320));
			long retry = poseStart(cat) - dropped;
			// A dropped pose retries 160 to 319 ticks later.
			assertTrue(retry >= 160 && retry < 320, "retried after " + retry);
		}
		// Every pose was dropped a tick after it began, before its shot.
		assertEquals(-1, lastShot(cat));
	}

	@Test
	void savingAPhotoTurnsAPosingPhotographerToThePlayer() {
		Game game = Game.start("pm_react");
		Cat cat = photographer(game, "minecraft:tabby");
		assertTrue(posing(game, cat, 600));
		long posed = poseStart(cat);
		assertTrue(shoot(game, cat));
		long reacted = reactionStart(cat);
		// The reaction falls inside the pose the cat was in, and ends that pose.
		assertTrue(reacted > posed && reacted < posed + POSE_TICKS, "reacted at " + reacted);
		assertEquals(-1, poseStart(cat));
		// The head turns to yaw 180, toward the player standing at z 0.5.
		assertEquals(180, Math.abs(cat.getYHeadRot()), 1e-3);
		assertTrue(posing(game, cat, 300));
		long wait = poseStart(cat) - reacted;
		// The next pose follows 100 to 299 ticks after the reaction.
		assertTrue(wait >= 100 && wait < 300, "waited " + wait);
	}

	@Test
	void onlyCalmOwnedPhotographersInSightWithin12BlocksReactOnceIn80Ticks() {
		Game game = Game.start("pm_react_rules");
		Cat near = photographer(game, "minecraft:tabby");
		Cat atTwelve = game.spawnCat(AlbumCollection.SECRET_COAT, 12.5, 64, 0.5, 0, true);
		Cat tooFar = game.spawnCat(AlbumCollection.SECRET_COAT, -12, 64, 0.5, 0, true);
		Cat hidden = game.spawnCat(AlbumCollection.SECRET_COAT, 0.5, 64, -3.5, 0, true);
		game.placeBlock(ModBlocks.DEVELOPING_STATION, new BlockPos(0, 65, -2));
		Cat lying = game.spawnCat(AlbumCollection.SECRET_COAT, -2.5, 64, 0.5, 0, true);
		lying.setLying(true);
		Cat others = game.spawnCat(AlbumCollection.SECRET_COAT, 2.5, 64, 2.5, 0, false);
		others.tame(new ServerPlayer(game.level, "Other"));
		Cat plain = game.spawnCat("minecraft:tabby", -2.5, 64, 2.5, 0, true);
		game.tick();
		// The head is set to 0 first, so the turn to 180 shows.
		near.setYHeadRot(0);
		// Of the cats, only the two at or within 12 blocks, in sight, calm, owned and with the
		// camera react; the secret-coat cats without it are the others.
		PhotographerCat.reactToPhoto(game.player);
		long now = game.level.getGameTime();
		assertEquals(now, reactionStart(near));
		assertEquals(now, reactionStart(atTwelve));
		for (Cat cat : List.of(tooFar, hidden, lying, others, plain))
			assertEquals(-1, reactionStart(cat));
		assertEquals(180, Math.abs(near.getYHeadRot()), 1e-3);
		// 79 ticks later a new save is ignored; at 80 a new reaction starts.
		game.tick(79);
		PhotographerCat.reactToPhoto(game.player);
		assertEquals(now, reactionStart(near));
		game.tick();
		PhotographerCat.reactToPhoto(game.player);
		assertEquals(now + 80, reactionStart(near));
	}

	@Test
	void aPhotographersPortraitRecordsTheSecretCoatAndKeepsTheRealOne() {
		Game game = Game.start("pm_coat");
		Cat cat = photographer(game, "minecraft:calico");
		assertTrue(shoot(game, cat));
		// Reads the meowmories part of the custom data on the undeveloped photo in slot 1.
		CompoundTag tag = game.player.getInventory().getItem(1).get(DataComponents.CUSTOM_DATA).copyTag()
				.getCompoundOrEmpty("meowmories");
		assertEquals(AlbumCollection.SECRET_COAT, tag.getStringOr("cat_variant", ""));
		assertEquals("minecraft:calico", tag.getStringOr("original_coat", ""));
	}
}
