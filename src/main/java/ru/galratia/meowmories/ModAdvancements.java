/*
 * Grants the mod's advancements by short id, looking each one up as meowmories:<id> and skipping
 * any the server does not have. onPhotoTaken applies the per-shot awards: root, first shot, a
 * perfect shot, camera types and time of day.
 */
package ru.galratia.meowmories;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public final class ModAdvancements {
	private ModAdvancements() {
	}

	public static void award(ServerPlayer player, String id) {
		// Single-criterion advancements use the criterion name "done".
		awardCriterion(player, id, "done");
	}

	public static void awardCriterion(ServerPlayer player, String id, String criterion) {
		AdvancementHolder advancement = player.level().getServer().getAdvancements()
				.get(Meowmories.id(id));
		if (advancement != null)
			player.getAdvancements().award(advancement, criterion);
	}

	public static void onPhotoTaken(ServerPlayer player, int quality, CameraType camera) {
		award(player, "root");
		award(player, "first_shot");
		if (quality == 3)
			award(player, "perfect_shot");
		String cameraCriterion = switch (camera) {
			case COMPACT -> "compact";
			case FILM -> "film";
			case PROFESSIONAL -> "professional";
			// The modular camera counts toward no criterion of three_cameras.
			case MODULAR -> null;
		};
		if (cameraCriterion != null)
			awardCriterion(player, "three_cameras", cameraCriterion);
		if (Level.OVERWORLD.equals(player.level().dimension())) {
			// floorMod folds the clock into 0 to 23999, even for negative values; 37000 becomes
			// 13000, which counts as night. Ticks 12000 to 12999 and 23000 to 23999 award neither
			// criterion.
			long tick = Math.floorMod(player.level().getOverworldClockTime(), 24_000L);
			if (tick < 12_000L)
				awardCriterion(player, "day_and_night", "day");
			else if (tick >= 13_000L && tick < 23_000L)
				awardCriterion(player, "day_and_night", "night");
		}
	}
}
