package ru.galratia.meowmories;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import standin.Game;

/**
 * The start: boots the mod in the stand-in host as Fabric does, then takes one photo of a cat with
 * a compact camera through the viewfinder, and shows what the player sees and holds.
 */
public final class ShotExample {
	public static void main(String[] args) throws Exception {
		Game game = aim("example", ModItems.COMPACT_CAMERA, new ItemStack(ModItems.COMPACT_FILM));
		game.use();
		// Success and failure messages both count as an answer. Only their translated text is
		// matched on screen.
		List<String> answers = Stream.of("hud.meowmories.film_saved", "hud.meowmories.frame_saved",
				"message.meowmories.capture_failed", "hud.meowmories.no_cat_short", "message.meowmories.no_film")
				.map(key -> Component.translatable(key).getString()).toList();
		boolean answered = game.tickUntil(() -> game.frameText().stream().anyMatch(answers::contains), 100);
		System.out.println(answered ? "The shot was answered." : "No answer within 100 ticks.");
		game.frameText().forEach(line -> System.out.println("hud: " + line));
		Game.log("overlay").forEach(line -> System.out.println("overlay: " + line));
		for (int slot = 0; slot < game.player.getInventory().getContainerSize(); slot++) {
			ItemStack stack = game.player.getInventory().getItem(slot);
			if (!stack.isEmpty())
				System.out.println("slot " + slot + ": " + stack.getCount() + " x " + stack.getHoverName().getString());
		}
		// The photo store is listed only when it exists, so a shot that saved nothing prints no
		// files.
		Path photos = game.server.getWorldPath(net.minecraft.world.level.storage.LevelResource.ROOT).resolve("data/meowmories_photos");
		if (Files.isDirectory(photos))
			try (Stream<Path> files = Files.list(photos)) {
				files.forEach(file -> System.out.println("photo file: " + file));
			}
		// The output folder comes from the standin.runDir property, or "run" when it is unset.
		Path frame = Path.of(System.getProperty("standin.runDir", "run"), "shot.png");
		game.saveFrame(frame);
		System.out.println("frame saved: " + frame);
	}

	/**
	 * Holds the camera in hotbar slot 0 and the supplies after it, aims at a cat 3 blocks ahead that
	 * faces back (the player at (0.5, 64, 0.5) looks along +z, down at it), opens the viewfinder.
	 */
	static Game aim(String world, Item camera, ItemStack... supplies) {
		Game game = Game.start(world);
		game.setSlot(0, new ItemStack(camera));
		for (ItemStack supply : supplies)
			game.give(supply);
		// Three blocks ahead of the player, turned to face back at the player.
		var cat = game.spawnCat("minecraft:calico", 0.5, 64, 3.5, 180, false);
		// Pitch = atan2(eye height - cat centre, 3), positive when looking down at the cat.
		game.look(0, (float) Math.toDegrees(Math.atan2(game.player.getEyeY() - cat.getBoundingBox().getCenter().y, 3)));
		game.tick();
		game.press("key.meowmories.viewfinder");
		game.tick();
		return game;
	}
}
