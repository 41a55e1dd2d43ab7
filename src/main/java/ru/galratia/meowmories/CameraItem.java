/*
 * Turns a held camera into a photo tool for cat pictures. Two registered callbacks send entity and
 * block clicks to use, so a click that lands on something still reaches the camera; an entity
 * click is first offered to PhotographerCat.tryGiveCamera. use does its work on the server only:
 * it picks a target cat along the view ray unless free mode is on, requires film outside creative,
 * builds a photo stack and hands it to PhotoCapture.begin. Sneaking with a modular camera in the
 * main hand runs configure instead of taking a shot.
 */
package ru.galratia.meowmories;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class CameraItem extends Item {
	private final CameraType type;

	public CameraItem(Properties properties, CameraType type) {
		super(properties);
		this.type = type;
	}

	public CameraType cameraType() {
		return type;
	}

	public static void initialize() {
		UseEntityCallback.EVENT.register((player, level, hand, entity, hit) -> {
			InteractionResult gift = PhotographerCat.tryGiveCamera(player, hand, entity);
			// Only a PASS from the gift attempt falls through to the camera, so giving a camera to
			// the cat takes precedence over photographing it.
			return gift != InteractionResult.PASS ? gift : tryCamera(level, player, hand);
		});
		UseBlockCallback.EVENT.register((player, level, hand, hit) -> tryCamera(level, player, hand));
	}

	/**
	 * Returns PASS for any item that is not a camera, so vanilla interaction goes on as normal.
	 */
	private static InteractionResult tryCamera(Level level, Player player, InteractionHand hand) {
		if (!player.isSpectator() && player.getItemInHand(hand).getItem() instanceof CameraItem camera)
			return camera.use(level, player, hand);
		return InteractionResult.PASS;
	}

	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		if (player.isSpectator())
			return InteractionResult.PASS;
		// Both sides return CONSUME here so a sneak-click never also takes a photo; configure is
		// skipped while a capture is still pending.
		if (type == CameraType.MODULAR && hand == InteractionHand.MAIN_HAND && player.isShiftKeyDown()) {
			if (level instanceof ServerLevel && player instanceof ServerPlayer serverPlayer && !PhotoCapture.isPending(serverPlayer))
				configure(serverPlayer);
			return InteractionResult.CONSUME;
		}
		// On the client this returns CONSUME without doing anything; target search, film check and
		// capture happen only on the server.
		if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer serverPlayer))
			return InteractionResult.CONSUME;
		ItemStack camera = player.getItemInHand(hand);
		// A capture already in progress or a cooldown on this camera stack blocks a new shot
		// without any message.
		if (PhotoCapture.isPending(serverPlayer) || player.getCooldowns().isOnCooldown(camera))
			return InteractionResult.CONSUME;
		boolean freeMode = PhotoCapture.isFreeMode(serverPlayer);
		// Includes the telephoto bonus, for example MODULAR with telephoto gives 22 + 3 = 25
		// blocks.
		double range = CameraModules.range(type, camera);
		Cat cat = freeMode ? null : findCat(serverLevel, player, range);
		if (!freeMode && cat == null) {
			PhotoCapture.feedback(serverPlayer, PhotoPackets.NOTICE_TOKEN, PhotoPackets.Result.NO_CAT);
			return InteractionResult.CONSUME;
		}
		// Creative players skip the film requirement; survival players need a film stack matching
		// this camera type.
		ItemStack film = CameraFilm.find(player, type);
		if (!player.isCreative() && film.isEmpty()) {
			PhotoCapture.feedback(serverPlayer, PhotoPackets.NOTICE_TOKEN, PhotoPackets.Result.NO_FILM);
			return InteractionResult.CONSUME;
		}
		// Stays 0 for free-mode scene shots, which have no cat to score.
		int quality = 0;
		ItemStack photo;
		if (freeMode) {
			photo = PhotoData.createScene(serverLevel, serverPlayer);
		} else {
			// Yaw becomes the horizontal unit facing vector (-sin, 0, cos); with yaw 0 that is (0,
			// 0, 1).
			double radians = Math.toRadians(cat.getYHeadRot());
			Vec3 face = new Vec3(-Math.sin(radians), 0, Math.cos(radians));
			Vec3 toPlayer = new Vec3(player.getX() - cat.getX(), 0, player.getZ() - cat.getZ()).normalize();
			// The dot product of two horizontal unit vectors is the cosine of the angle between
			// them: 1 when the cat faces the player, 0 side-on, -1 facing away.
			quality = PhotoQuality.calculate(type, player.distanceTo(cat), face.dot(toPlayer), camera);
			photo = PhotoData.create(serverLevel, serverPlayer, cat, quality);
		}
		PhotoCapture.begin(serverPlayer, hand, camera, photo, type, quality);
		return InteractionResult.CONSUME;
	}

	/**
	 * The main hand holds the camera and the offhand the module. A module in the offhand is
	 * installed into its slot; any other offhand item is rejected; an empty offhand removes an
	 * installed module.
	 */
	private static void configure(ServerPlayer player) {
		ItemStack camera = player.getMainHandItem();
		ItemStack module = player.getOffhandItem();
		String slot = CameraModules.slot(module.getItem());
		if (!slot.isEmpty()) {
			// Only the slot matching the offhand module is checked, so one camera can hold both
			// modules at once.
			boolean installed = slot.equals("telephoto") ? CameraModules.telephoto(camera) : CameraModules.focus(camera);
			if (installed) {
				player.sendOverlayMessage(Component.translatable("message.meowmories.module_already_installed"));
				return;
			}
			CameraModules.set(camera, slot, true);
			if (!player.isCreative())
				module.shrink(1);
			ModAdvancements.award(player, "root");
			ModAdvancements.award(player, slot.equals("telephoto") ? "install_telephoto" : "install_focus");
			player.sendOverlayMessage(Component.translatable(slot.equals("telephoto") ? "message.meowmories.telephoto_installed" : "message.meowmories.focus_installed"));
		} else if (!module.isEmpty()) {
			player.sendOverlayMessage(Component.translatable("message.meowmories.module_offhand"));
			return;
		} else {
			// Telephoto is removed before focus: with both installed, the first sneak-use removes
			// telephoto and the second removes focus.
			String installed = CameraModules.telephoto(camera) ? "telephoto" : CameraModules.focus(camera) ? "focus" : "";
			if (!installed.isEmpty()) {
				CameraModules.set(camera, installed, false);
				ItemStack returned = new ItemStack(installed.equals("telephoto") ? ModItems.TELEPHOTO_MODULE : ModItems.FOCUS_MODULE);
				// A full inventory makes the returned module drop at the player's position
				// instead.
				if (!player.getInventory().add(returned))
					player.spawnAtLocation(player.level(), returned);
				player.sendOverlayMessage(Component.translatable(installed.equals("telephoto") ? "message.meowmories.telephoto_removed" : "message.meowmories.focus_removed"));
				player.getInventory().setChanged();
				return;
			}
			player.sendOverlayMessage(Component.translatable("message.meowmories.no_modules"));
			return;
		}
		player.getInventory().setChanged();
	}

	/**
	 * Returns the first matching stack in slot order, or EMPTY when there is none.
	 */
	public static ItemStack findSupply(Player player, Item item) {
		for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
			ItemStack stack = player.getInventory().getItem(i);
			if (stack.is(item))
				return stack;
		}
		return ItemStack.EMPTY;
	}

	/**
	 * Casts a ray of length range from the eyes along the view direction. The nearest entity the
	 * ray clips wins, and only if it is a Cat within range. A closer non-cat hides the cat: with a
	 * pig hit at 3 blocks and a cat at 5, the result is null.
	 */
	public static Cat findCat(Level level, Player player, double range) {
		Vec3 start = player.getEyePosition();
		Vec3 end = start.add(player.getViewVector(1.0F).scale(range));
		// Starts at the squared distance to the first block hit (fluids ignored), so entities
		// behind a wall never win.
		double distance = start.distanceToSqr(player.pick(range, 1.0F, false).getLocation());
		Entity closest = null;
		// The search box is the player's box stretched along the ray and grown by 1 on each side;
		// the player is excluded.
		for (Entity entity : level.getEntities(player, player.getBoundingBox().expandTowards(end.subtract(start)).inflate(1), e -> e.isAlive() && e.isPickable() && !e.isSpectator())) {
			var hit = entity.getBoundingBox().clip(start, end);
			if (hit.isPresent()) {
				double entityDistance = start.distanceToSqr(hit.get());
				if (entityDistance < distance) {
					distance = entityDistance;
					closest = entity;
				}
			}
		}
		// The range check uses distance between entity positions, not the ray hit point.
		return closest instanceof Cat cat && player.distanceTo(cat) <= range ? cat : null;
	}
}
