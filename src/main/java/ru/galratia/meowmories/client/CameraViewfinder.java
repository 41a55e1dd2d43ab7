/*
 * Runs the client side of photo taking: key bindings open a square viewfinder over the held
 * camera, change zoom, switch between cat and free mode, and toggle shader inclusion, while a tick
 * handler tracks focus on a cat. A Capture packet from the server sets pending and awaiting.
 * beforeFrame then hides the HUD and prepares shader mode, and afterRender waits out the clean
 * frames, screenshots the framebuffer and sends the converted pixels back in chunks. A matching
 * Feedback packet clears the capture and shows a message, a preview and shutter and recoil
 * animations. All state is static and shared, and beforeFrame must run before afterRender in each
 * frame for a capture to proceed.
 */
package ru.galratia.meowmories.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.EnumMap;
import java.util.UUID;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import ru.galratia.meowmories.CameraFilm;
import ru.galratia.meowmories.CameraItem;
import ru.galratia.meowmories.CameraModules;
import ru.galratia.meowmories.CameraType;
import ru.galratia.meowmories.FilmPouchItem;
import ru.galratia.meowmories.Meowmories;
import ru.galratia.meowmories.ModSounds;
import ru.galratia.meowmories.PhotoAlbumItem;
import ru.galratia.meowmories.PhotoLayout;
import ru.galratia.meowmories.PhotoPackets;

public final class CameraViewfinder {
	/**
	 * A capture still awaiting feedback 65 seconds after its Capture packet arrived is cancelled
	 * by the tick handler.
	 */
	private static final long FRAMEBUFFER_TIMEOUT_NANOS = 65_000_000_000L;
	/**
	 * Minimum gap of 0.65 seconds between two focus chimes, even across different targets.
	 */
	private static final long FOCUS_SOUND_INTERVAL_NANOS = 650_000_000L;
	private static KeyMapping toggleViewfinder;
	private static KeyMapping zoomIn;
	private static KeyMapping zoomOut;
	private static KeyMapping zoomReset;
	private static KeyMapping toggleMode;
	private static KeyMapping toggleShaders;
	/**
	 * Compared by reference with the held stack, so swapping or replacing the stack closes the
	 * viewfinder.
	 */
	private static ItemStack viewfinderCamera = ItemStack.EMPTY;
	/**
	 * Both level fields are compared by reference with client.level to notice world or dimension
	 * changes.
	 */
	private static Object viewfinderLevel;
	private static Object modeLevel;
	private static boolean freeMode;
	/**
	 * Zoom multiplier per camera type; an absent entry means 1.0, and values survive closing the
	 * viewfinder.
	 */
	private static final EnumMap<CameraType, Double> ZOOMS = new EnumMap<>(CameraType.class);
	/**
	 * Set together with awaiting when a capture is accepted; pending is cleared once the
	 * screenshot is requested, while awaiting stays until feedback, cancel or session reset.
	 */
	private static PhotoPackets.Capture pending;
	private static PhotoPackets.Capture awaiting;
	/**
	 * True from capture setup in beforeFrame until restoreHud; the viewfinder overlay and recoil
	 * are suppressed meanwhile.
	 */
	private static boolean capturing;
	private static boolean restoreHud;
	private static long captureStarted;
	private static long viewfinderOpened;
	private static long shotStarted;
	private static long feedbackStarted;
	private static long lastFocusSound;
	private static CameraType shotCamera = CameraType.COMPACT;
	private static InteractionHand shotHand = InteractionHand.MAIN_HAND;
	private static Component feedbackText;
	private static boolean feedbackSaved;
	private static boolean feedbackNegative;
	private static UUID previewImage;
	private static int previewSize = 256;
	/**
	 * Frames afterRender still has to wait after shader mode began before taking the screenshot.
	 */
	private static int cleanFrames;
	private static boolean capturePrepared;
	private static boolean restoreShadersQueued;
	/**
	 * Limits the automatic startup shader restore to one attempt; later restores need
	 * restoreShadersQueued.
	 */
	private static boolean recoveryAttempted;
	private static UUID focusTarget;
	private static int focusTicks;
	/**
	 * Consecutive ticks without a cat in range; focus is forgotten only after more than six.
	 */
	private static int lostFocusTicks;
	private static boolean focusChimed;
	private static boolean focusReady;

	private CameraViewfinder() {
	}

	/**
	 * Registers key bindings, tooltip lines, the HUD layer, both packet receivers and the tick
	 * handler; the key fields are null until this runs.
	 */
	public static void initialize() {
		PhotoShaderSettings.load();
		KeyMapping.Category category = KeyMapping.Category
			.register(Meowmories.id("camera"));
		toggleViewfinder = KeyMappingHelper.registerKeyMapping(new KeyMapping(
			"key.meowmories.viewfinder",
			25,
			category
		));
		zoomIn = KeyMappingHelper.registerKeyMapping(new KeyMapping(
			"key.meowmories.zoom_in",
			29,
			category
		));
		zoomOut = KeyMappingHelper.registerKeyMapping(new KeyMapping(
			"key.meowmories.zoom_out",
			27,
			category
		));
		zoomReset = KeyMappingHelper.registerKeyMapping(new KeyMapping(
			"key.meowmories.zoom_reset",
			6,
			category
		));
		toggleMode = KeyMappingHelper.registerKeyMapping(new KeyMapping(
			"key.meowmories.mode",
			5,
			category
		));
		toggleShaders = KeyMappingHelper.registerKeyMapping(new KeyMapping(
			"key.meowmories.photo_shaders",
			10,
			category
		));
		ItemTooltipCallback.EVENT.register((stack, tooltipContext, tooltipFlag, lines) -> {
			var client = Minecraft.getInstance();
			if (stack.getItem() instanceof PhotoAlbumItem) {
				lines.add(Component
					.translatable("tooltip.meowmories.album_open", client.options.keyUse.getTranslatedKeyMessage())
					.withStyle(ChatFormatting.GRAY));
			}
			if (stack.getItem() instanceof FilmPouchItem) {
				lines.add(Component
					.translatable("tooltip.meowmories.pouch_open", client.options.keyUse.getTranslatedKeyMessage())
					.withStyle(ChatFormatting.GRAY));
			}
			if (!(stack.getItem() instanceof CameraItem camera)) {
				return;
			}
			lines.add(Component
				.translatable(
					"tooltip.meowmories.photo_resolution",
					camera.cameraType().photoSize(),
					camera.cameraType().photoSize()
				)
				.withStyle(ChatFormatting.GRAY));
			// Compact cameras get their own film supply line; every other camera type shares the
			// standard one.
			lines.add(Component.translatable(camera.cameraType() == CameraType.COMPACT
				? "tooltip.meowmories.compact_film_supply"
				: "tooltip.meowmories.standard_film_supply")
				.withStyle(ChatFormatting.GRAY));
			lines.add(Component
				.translatable(
					"tooltip.meowmories.camera_controls",
					client.options.keyUse.getTranslatedKeyMessage(),
					toggleViewfinder.getTranslatedKeyMessage(),
					toggleMode.getTranslatedKeyMessage()
				)
				.withStyle(ChatFormatting.GRAY));
			lines.add(Component
				.translatable(
					"tooltip.meowmories.photo_shaders",
					toggleShaders.getTranslatedKeyMessage(),
					Component
						.translatable(PhotoShaderSettings.includeShaders() ? "options.on" : "options.off")
				)
				.withStyle(ChatFormatting.GRAY));
			lines.add(Component
				.translatable(
					"tooltip.meowmories.camera_zoom_controls",
					zoomIn.getTranslatedKeyMessage(),
					zoomOut.getTranslatedKeyMessage(),
					zoomReset.getTranslatedKeyMessage()
				)
				.withStyle(ChatFormatting.GRAY));
		});
		HudElementRegistry.addLast(
			Meowmories.id("viewfinder"),
			(graphics, delta) -> draw(graphics)
		);
		ClientPlayNetworking.registerGlobalReceiver(
			PhotoPackets.Capture.TYPE,
			(payload, context) -> {
				var client = context.client();
				// Accepts a capture only when none is outstanding and the hand named in the packet
				// holds a camera of the packet's type; otherwise it answers at once with an empty
				// Pixels packet for that token, the same reply cancel sends.
				if (awaiting == null
					&& !heldCamera().isEmpty()
					&& client.player != null
					&& client.player.getItemInHand(payload.hand())
						.getItem() instanceof CameraItem shot
					&& shot.cameraType() == payload.camera()) {
					awaiting = payload;
					pending = payload;
					captureStarted = System.nanoTime();
					feedbackText = null;
					previewImage = null;
					return;
				}
				ClientPlayNetworking.send(new PhotoPackets.Pixels(payload.token(), new byte[0]));
			}
		);
		ClientPlayNetworking.registerGlobalReceiver(
			PhotoPackets.Feedback.TYPE,
			(payload, context) -> {
				// NOTICE_TOKEN feedback is informational: it is shown without a matching capture
				// and leaves any outstanding capture untouched.
				var informational = payload.token().equals(PhotoPackets.NOTICE_TOKEN);
				// Feedback for a token other than the awaited one is stale and ignored.
				if (!informational && (awaiting == null || !awaiting.token().equals(payload.token()))) {
					return;
				}
				// Only a saved result with a capture still awaited starts the shutter and recoil
				// animations, using that capture's camera and hand.
				if (payload.result() == PhotoPackets.Result.SAVED && awaiting != null) {
					shotStarted = System.nanoTime();
					shotCamera = awaiting.camera();
					shotHand = awaiting.hand();
				}
				if (!informational) {
					awaiting = null;
					pending = null;
					restoreHud();
				}
				feedbackStarted = System.nanoTime();
				feedbackSaved = payload.result() == PhotoPackets.Result.SAVED;
				feedbackNegative = payload.negative();
				previewImage = payload.image();
				previewSize = payload.size();
				// Registers the preview id and size with PhotoTextures so drawPreview can fetch
				// the texture later.
				PhotoTextures.expect(previewImage, previewSize);
				var key = switch (payload.result()) {
					case SAVED -> payload.negative()
						? "hud.meowmories.film_saved"
						: "hud.meowmories.frame_saved";
					case FAILED -> "message.meowmories.capture_failed";
					case NO_CAT -> "hud.meowmories.no_cat_short";
					case NO_FILM -> "message.meowmories.no_film";
				};
				feedbackText = Component.translatable(key);
			}
		);
		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			// A changed level reference ends the whole session; because freeMode resets to false,
			// the server is told cat mode too.
			if (modeLevel != client.level) {
				resetSession();
				modeLevel = client.level;
				if (client.level != null && client.getConnection() != null) {
					ClientPlayNetworking.send(new PhotoPackets.SetMode(false));
				}
			}
			var camera = heldCamera();
			// Closes the viewfinder when no camera is held, a different stack instance is held, or
			// the level changed.
			if (camera.isEmpty() || camera != viewfinderCamera || client.level != viewfinderLevel) {
				closeViewfinder();
			}
			// Each loop drains every queued press, so presses ignored while busy or without a
			// camera are discarded rather than replayed later.
			while (toggleShaders.consumeClick()) {
				if (camera.isEmpty() || busy()) {
					continue;
				}
				feedbackText = Component.translatable(PhotoShaderSettings.toggle()
					? PhotoShaderSettings.includeShaders()
						? "message.meowmories.photo_shaders_on"
						: "message.meowmories.photo_shaders_off"
					: "message.meowmories.photo_settings_failed");
				feedbackStarted = System.nanoTime();
				feedbackSaved = false;
				previewImage = null;
			}
			while (toggleMode.consumeClick()) {
				if (camera.isEmpty() || busy() || client.getConnection() == null) {
					continue;
				}
				freeMode = !freeMode;
				resetFocus();
				ClientPlayNetworking.send(new PhotoPackets.SetMode(freeMode));
				feedbackStarted = System.nanoTime();
				feedbackSaved = false;
				previewImage = null;
				feedbackText = Component.translatable(freeMode
					? "message.meowmories.mode_free"
					: "message.meowmories.mode_cats");
			}
			while (toggleViewfinder.consumeClick()) {
				if (!camera.isEmpty() && !busy()) {
					if (activeCamera() != null) {
						closeViewfinder();
					} else {
						viewfinderCamera = camera;
						viewfinderLevel = client.level;
						viewfinderOpened = System.nanoTime();
					}
				}
			}
			// Read after the toggle loop so a viewfinder opened this tick can zoom in the same
			// tick.
			var active = activeCamera();
			while (zoomIn.consumeClick()) {
				if (active != null) {
					// The factors 1.25 and 0.8 are reciprocal: from 1.0, one step in gives 1.25
					// and one step out returns to 1.0, unless clamping cut a step short.
					changeZoom(active.cameraType(), 1.25);
				}
			}
			while (zoomOut.consumeClick()) {
				if (active != null) {
					changeZoom(active.cameraType(), 0.8);
				}
			}
			while (zoomReset.consumeClick()) {
				if (active != null && !busy()) {
					ZOOMS.put(active.cameraType(), 1.0);
				}
			}
			// Runs every tick; with no active viewfinder it just clears focus state.
			updateFocus(active);
			// The wait ends early if the camera is no longer usable, for example when a screen
			// opens or the view leaves first person.
			if (awaiting != null
				&& (camera.isEmpty()
					|| System.nanoTime() - captureStarted > FRAMEBUFFER_TIMEOUT_NANOS)) {
				cancel();
				feedbackSaved = false;
				previewImage = null;
				feedbackText = Component.translatable(
					"message.meowmories.capture_failed"
				);
				feedbackStarted = System.nanoTime();
			}
		});
	}

	private static boolean busy() {
		return awaiting != null || capturing;
	}

	/**
	 * The main hand wins if both hands hold cameras; any open screen, death, spectator mode or a
	 * third-person view yields EMPTY.
	 */
	private static ItemStack heldCamera() {
		var client = Minecraft.getInstance();
		if (client.player == null
			|| client.level == null
			|| client.gui.screen() != null
			|| !client.player.isAlive()
			|| client.player.isSpectator()
			|| !client.options.getCameraType().isFirstPerson()) {
			return ItemStack.EMPTY;
		}
		var main = client.player.getMainHandItem();
		var offhand = client.player.getOffhandItem();
		if (main.getItem() instanceof CameraItem) {
			return main;
		}
		return offhand.getItem() instanceof CameraItem ? offhand : ItemStack.EMPTY;
	}

	private static void resetSession() {
		awaiting = null;
		pending = null;
		restoreHud();
		closeViewfinder();
		freeMode = false;
		feedbackText = null;
		previewImage = null;
		lastFocusSound = 0;
		feedbackStarted = 0;
		shotStarted = 0;
	}

	private static void closeViewfinder() {
		viewfinderCamera = ItemStack.EMPTY;
		viewfinderLevel = null;
		resetFocus();
	}

	private static void resetFocus() {
		focusTarget = null;
		lostFocusTicks = 0;
		focusTicks = 0;
		focusReady = false;
		focusChimed = false;
	}

	/**
	 * Returns the camera only while the same stack instance and level that opened the viewfinder
	 * are current.
	 */
	public static CameraItem activeCamera() {
		var camera = heldCamera();
		return !camera.isEmpty()
			&& camera == viewfinderCamera
			&& Minecraft.getInstance().level == viewfinderLevel
			? (CameraItem) camera.getItem()
			: null;
	}

	/**
	 * The limit depends on the held stack, so modules on the camera can change it.
	 */
	public static double maxZoom(CameraType type) {
		return CameraModules.maxZoom(type, heldCamera());
	}

	/**
	 * Multiplies the stored zoom and clamps it to [1, maxZoom]; with a maximum of 4, 3.2 × 1.25
	 * gives 4.0 and a further step stays at 4.0.
	 */
	private static void changeZoom(CameraType type, double multiplier) {
		if (busy()) {
			return;
		}
		ZOOMS.put(type, Math.clamp(
			ZOOMS.getOrDefault(type, 1.0) * multiplier,
			1.0,
			maxZoom(type)
		));
	}

	/**
	 * Narrows the field of view by dividing the tangent of the half-angle by the zoom: fov 70 at
	 * zoom 2 gives tan 35° ≈ 0.700, halved to 0.350, atan ≈ 19.3°, so about 38.6°.
	 */
	public static float adjustFov(float fov) {
		var active = activeCamera();
		if (active == null) {
			return fov;
		}
		// The stored zoom is capped again because maxZoom may have dropped since it was stored.
		double zoom = Math.min(ZOOMS.getOrDefault(active.cameraType(), 1.0), maxZoom(active.cameraType()));
		return (float) Math.toDegrees(
			2 * Math.atan(Math.tan(Math.toRadians(fov) / 2) / zoom)
		);
	}

	/**
	 * Counts consecutive ticks on the same cat until the per-type threshold is reached; while busy
	 * the focus state freezes.
	 */
	private static void updateFocus(CameraItem active) {
		var client = Minecraft.getInstance();
		if (active == null || freeMode) {
			resetFocus();
			return;
		}
		if (busy()) {
			return;
		}
		var cat = CameraItem.findCat(
			client.level,
			client.player,
			CameraModules.range(active.cameraType(), heldCamera())
		);
		// A brief miss resets the tick count but keeps the target and chime flag, so reacquiring
		// the same cat within six ticks does not chime again.
		if (cat == null) {
			focusReady = false;
			focusTicks = 0;
			if (++lostFocusTicks > 6) {
				resetFocus();
			}
			return;
		}
		lostFocusTicks = 0;
		if (!cat.getUUID().equals(focusTarget)) {
			focusTarget = cat.getUUID();
			focusTicks = 0;
			focusChimed = false;
		}
		// Ticks needed for focus per camera type; a focus module on the held stack lowers it to 1.
		int required = switch (active.cameraType()) {
			case COMPACT -> 6;
			case FILM -> 5;
			case PROFESSIONAL -> 3;
			case MODULAR -> 2;
		};
		if (CameraModules.focus(heldCamera())) {
			required = 1;
		}
		// With a FILM camera the fifth consecutive tick on the same cat sets focusReady.
		focusReady = ++focusTicks >= required;
		long now = System.nanoTime();
		// Chimes once per target, and never sooner than the interval after the previous chime.
		if (focusReady
			&& !focusChimed
			&& now - lastFocusSound > FOCUS_SOUND_INTERVAL_NANOS) {
			client.player.playSound(
				ModSounds.FOCUS,
				0.16F,
				active.cameraType() == CameraType.COMPACT ? 0.88F : 1.05F
			);
			focusChimed = true;
			lastFocusSound = now;
		}
	}

	private static int filmCount() {
		var player = Minecraft.getInstance().player;
		var active = activeCamera();
		return player == null || active == null
			? 0
			: CameraFilm.count(player, active.cameraType());
	}

	/**
	 * Draws the viewfinder overlay, status line, help line, shutter effect and saved-photo
	 * preview; nothing is drawn during a capture, so the screenshot stays clean.
	 */
	private static void draw(GuiGraphicsExtractor graphics) {
		var client = Minecraft.getInstance();
		if (client.player == null
			|| client.gui.screen() != null
			|| capturing
			|| client.gui.hud.isHidden()) {
			return;
		}
		var active = activeCamera();
		int width = graphics.guiWidth();
		int height = graphics.guiHeight();
		// The frame is the square from cropSide, centred on screen.
		int size = PhotoPixels.cropSide(width, height);
		int left = (width - size) / 2;
		int top = (height - size) / 2;
		// Feedback shows for 3.5 seconds after it was set, never while a capture is in progress.
		boolean feedback = feedbackText != null
			&& System.nanoTime() - feedbackStarted < 3_500_000_000L
			&& !busy();
		if (active != null) {
			// Four rectangles darken everything outside the square frame.
			int shade = 0x99000000;
			graphics.fill(0, 0, width, top, shade);
			graphics.fill(0, top + size, width, height, shade);
			graphics.fill(0, top, left, top + size, shade);
			graphics.fill(left + size, top, width, top + size, shade);
			int frame = focusReady && !freeMode ? 0xFF72EB9D : 0xFFE5E5E5;
			graphics.outline(left, top, size, size, frame);
			// Thin lines at one and two thirds of the frame form a rule-of-thirds grid.
			for (int cell = 1; cell <= 2; cell++) {
				graphics.fill(
					left + size * cell / 3,
					top + 1,
					left + size * cell / 3 + 1,
					top + size - 1,
					0x28FFFFFF
				);
				graphics.fill(
					left + 1,
					top + size * cell / 3,
					left + size - 1,
					top + size * cell / 3 + 1,
					0x28FFFFFF
				);
			}
			// The info row sits 12 pixels above the frame, so at least 13 pixels of margin keep it
			// on screen.
			if (top >= 13) {
				double zoom = Math.min(ZOOMS.getOrDefault(active.cameraType(), 1.0), maxZoom(active.cameraType()));
				// A zoom of 1.5625 with a maximum of 4 renders as "×1.56 / ×4".
				var info = String.format(
					java.util.Locale.ROOT,
					"\u00D7%.2f / \u00D7%.0f",
					zoom,
					maxZoom(active.cameraType())
				);
				graphics.text(
					client.font,
					Component.translatable(
						freeMode ? "hud.meowmories.mode_free_short" : "hud.meowmories.mode_cats_short",
						toggleMode.getTranslatedKeyMessage()
					),
					8,
					top - 12,
					0xFFE0E0E0,
					true
				);
				graphics.text(
					client.font,
					info,
					width - 8 - client.font.width(info),
					top - 12,
					frame,
					true
				);
			}
			int lineY = top + size + 4;
			// The status line needs 9 pixels of height below the frame.
			if (lineY + 9 <= height) {
				Component line;
				if (feedback) {
					line = feedbackText;
				} else if (busy()) {
					line = Component.translatable("hud.meowmories.capturing");
				} else {
					boolean creative = client.player.isCreative();
					int count = filmCount();
					// Missing film outside creative mode takes precedence over the cooldown, which
					// takes precedence over ready.
					var status = !creative && count == 0
						? "hud.meowmories.no_film_short"
						: client.player.getCooldowns().isOnCooldown(heldCamera())
							? "hud.meowmories.winding"
							: "hud.meowmories.ready";
					line = Component
						.translatable(
							"hud.meowmories.film_count",
							creative ? "\u221E" : Integer.toString(count)
						)
						.append("  ·  ")
						.append(Component.translatable(status));
				}
				centeredFit(
					graphics,
					line,
					lineY,
					width - 16,
					feedback && feedbackSaved ? 0xFF9DE3B0 : 0xFFE5E5E5
				);
			}
			// The help line appears for four seconds after opening, only without feedback and with
			// room for a second line.
			if (!feedback && lineY + 22 <= height
				&& System.nanoTime() - viewfinderOpened < 4_000_000_000L) {
				var help = Component.translatable(
					"hud.meowmories.viewfinder_help",
					toggleViewfinder.getTranslatedKeyMessage(),
					zoomIn.getTranslatedKeyMessage(),
					zoomOut.getTranslatedKeyMessage(),
					zoomReset.getTranslatedKeyMessage()
				);
				centeredFit(graphics, help, lineY + 11, width - 16, 0xFFB8BBC2);
			}
			drawShutter(graphics, left, top, size);
		} else if (feedback) {
			centeredFit(
				graphics,
				feedbackText,
				height - 61,
				width - 20,
				feedbackSaved ? 0xFF9DE3B0 : 0xFFE5E5E5
			);
		}
		if (feedback && feedbackSaved) {
			drawPreview(graphics, active != null, left, top, size);
		}
	}

	/**
	 * Drops characters from the end until the text plus an ellipsis fits; if even the ellipsis
	 * alone is too wide, only it remains. Styling is lost because the plain string is redrawn.
	 */
	private static void centeredFit(
		GuiGraphicsExtractor graphics,
		Component message,
		int y,
		int maxWidth,
		int color
	) {
		var font = Minecraft.getInstance().font;
		var text = message.getString();
		if (font.width(text) > maxWidth) {
			while (!text.isEmpty() && font.width(text + "…") > maxWidth) {
				text = text.substring(0, text.length() - 1);
			}
			text += "…";
		}
		graphics.centeredText(font, Component.literal(text), graphics.guiWidth() / 2, y, color);
	}

	private static void drawPreview(
		GuiGraphicsExtractor graphics,
		boolean viewfinder,
		int frameLeft,
		int frameTop,
		int frameSize
	) {
		// Inside the viewfinder the preview fits the left margin, capped at 64 and rounded down to
		// even: frameLeft 60 gives 40, while frameLeft 45 gives 24, which is under 32 and skipped.
		int size = viewfinder ? Math.min(64, frameLeft - 20) : 56;
		size -= size % 2;
		if (size < 32 || graphics.guiHeight() < 150) {
			return;
		}
		int left = viewfinder ? (frameLeft - size) / 2 : graphics.guiWidth() - size - 12;
		int top = viewfinder
			? frameTop + frameSize - size - 6
			: graphics.guiHeight() - size - 77;
		// The border is 3 pixels wide on three sides and 7 at the bottom, like a print.
		graphics.fill(left - 3, top - 3, left + size + 3, top + size + 7, 0xFFE8DFC9);
		graphics.fill(left, top, left + size, top + size, 0xFF272A31);
		if (feedbackNegative) {
			// Film negative: sprocket holes along both edges
			for (int y = 4; y < size - 4; y += 10) {
				graphics.fill(left + 3, top + y, left + 7, top + y + 5, 0xFFE8DFC9);
				graphics.fill(left + size - 7, top + y, left + size - 3, top + y + 5, 0xFFE8DFC9);
			}
			graphics.outline(left + 11, top + 9, size - 22, size - 18, 0xFF8A7051);
			return;
		}
		// The texture may still be loading, in which case only the dark placeholder shows.
		var texture = PhotoTextures.get(previewImage, previewSize);
		if (texture != null) {
			graphics.blit(texture, left, top, left + size, top + size, 0, 1, 0, 1);
		}
	}

	/**
	 * Returns progress from 0 to 1 through the shutter animation, or 1 when no shot has been
	 * saved; a FILM shot 170 ms in gives 0.5.
	 */
	private static float shotProgress() {
		if (shotStarted == 0) {
			return 1;
		}
		long duration = switch (shotCamera) {
			case COMPACT -> 280_000_000L;
			case FILM -> 340_000_000L;
			case PROFESSIONAL -> 220_000_000L;
			case MODULAR -> 170_000_000L;
		};
		return Math.clamp((System.nanoTime() - shotStarted) / (float) duration, 0, 1);
	}

	private static void drawShutter(
		GuiGraphicsExtractor graphics,
		int left,
		int top,
		int size
	) {
		if (busy()) {
			return;
		}
		float progress = shotProgress();
		if (progress >= 1) {
			return;
		}
		// Sine pulse rising from 0 to 1 at the halfway point and back to 0.
		float pulse = (float) Math.sin(progress * Math.PI);
		if (shotCamera == CameraType.COMPACT) {
			// Compact cameras flash white; at the peak the alpha is 32, giving 0x20FFFFFF.
			graphics.fill(left + 1, top + 1, left + size - 1, top + size - 1, ((int) (32 * pulse) << 24) | 0xFFFFFF);
			return;
		}
		// Other types close dark bands from the top and bottom, each up to 32% of the frame; a
		// 200-pixel frame peaks at 64 pixels per band.
		int band = (int) (size * 0.32F * pulse);
		graphics.fill(left + 1, top + 1, left + size - 1, top + 1 + band, 0xA5101115);
		graphics.fill(left + 1, top + size - 1 - band, left + size - 1, top + size - 1, 0xA5101115);
	}

	/**
	 * Tilts and pushes back the camera in the hand that took the last saved shot, only if it is
	 * the same camera type.
	 */
	public static void applyRecoil(
		PoseStack poseStack,
		ItemStack stack,
		InteractionHand hand
	) {
		if (capturing
			|| hand != shotHand
			|| !(stack.getItem() instanceof CameraItem camera)
			|| camera.cameraType() != shotCamera) {
			return;
		}
		float progress = shotProgress();
		if (progress >= 1) {
			return;
		}
		// The pulse decays over time; at progress 0.5 it is 1 × 0.8 = 0.8.
		float pulse = (float) Math.sin(progress * Math.PI) * (1 - progress * 0.4F);
		float smallDeviceBoost = switch (shotCamera) {
			case COMPACT -> 1.0F;
			case FILM -> 0.85F;
			case PROFESSIONAL -> 0.65F;
			case MODULAR -> 0.45F;
		};
		poseStack.translate(0, -0.012F * pulse * smallDeviceBoost, 0.035F * pulse * smallDeviceBoost);
		poseStack.rotateDegrees(Axis.XP, -3F * pulse * smallDeviceBoost);
	}

	/**
	 * First restores shaders when a restore was queued or, once, when settings still need
	 * restoring; then, if a capture is pending, hides the HUD and starts shader mode for it.
	 */
	public static void beforeFrame() {
		if (!capturing
			&& (restoreShadersQueued
				|| !recoveryAttempted && PhotoShaderSettings.needsRestore())) {
			restoreShadersQueued = false;
			recoveryAttempted = true;
			if (!PhotoShaderSettings.restore()) {
				shaderError("message.meowmories.shader_restore_failed");
			}
		}
		if (pending == null || capturing) {
			return;
		}
		var client = Minecraft.getInstance();
		if (heldCamera().isEmpty()) {
			cancel();
			return;
		}
		// A capture cannot start while an earlier shader change is still unrestored.
		if (PhotoShaderSettings.needsRestore()) {
			cancel();
			shaderError("message.meowmories.shader_restore_failed");
			return;
		}
		// Remembers whether this code hid the HUD, so restoreHud re-shows it only in that case.
		restoreHud = !client.gui.hud.isHidden();
		if (restoreHud) {
			client.gui.hud.toggle();
		}
		capturing = true;
		capturePrepared = false;
		try {
			cleanFrames = PhotoShaderSettings.begin();
			capturePrepared = true;
		} catch (Exception | LinkageError e) {
			Meowmories.LOGGER.warn(
				"Cannot prepare shader mode for photo",
				e
			);
			cancel();
			shaderError("message.meowmories.shader_capture_failed");
		}
	}

	private static void shaderError(String key) {
		var player = Minecraft.getInstance().player;
		if (player != null) {
			player.sendSystemMessage(Component.translatable(key));
		}
	}

	/**
	 * Counts down the clean frames and screenshots on the frame where the counter reaches 0; if
	 * begin returned 3, the third call proceeds, and with 0 or less the first call does.
	 */
	public static void afterRender() {
		if (!capturing || !capturePrepared || pending == null) {
			return;
		}
		if (--cleanFrames > 0) {
			return;
		}
		var client = Minecraft.getInstance();
		if (heldCamera().isEmpty()) {
			cancel();
			return;
		}
		var shot = pending;
		var connection = client.getConnection();
		var level = client.level;
		// Clearing pending keeps later frames from taking a second screenshot; capturing stays
		// true, so the HUD stays hidden until the callback runs restoreHud.
		pending = null;
		try {
			Screenshot.takeScreenshot(
				client.gameRenderer.mainRenderTarget(),
				image -> {
					byte[] pixels;
					// The image is closed after conversion; a conversion failure sends empty
					// pixels, which marks the capture as failed.
					try (image) {
						pixels = PhotoPixels.convert(
							image,
							shot.quality(),
							shot.camera().photoSize()
						);
					} catch (Exception e) {
						pixels = new byte[0];
						Meowmories.LOGGER.warn("Photo capture failed", e);
					}
					var bytes = pixels;
					// Sending happens on the client thread, where the session check compares the
					// state captured before the screenshot.
					client.execute(() -> {
						// Drop the result if the session changed while the screenshot was taken
						if (connection == null
							|| client.getConnection() != connection
							|| client.level != level
							|| awaiting == null
							|| !awaiting.token().equals(shot.token())) {
							return;
						}
						restoreHud();
						sendPixels(shot.token(), bytes);
					});
				}
			);
		} catch (Exception e) {
			Meowmories.LOGGER.warn("Cannot capture framebuffer", e);
			cancel();
		}
	}

	/**
	 * Empty data goes out as one packet; otherwise the pixels are split at CHUNK_BYTES with
	 * offsets, so 2.5 × CHUNK_BYTES bytes make three packets, the last one half-sized.
	 */
	private static void sendPixels(UUID token, byte[] pixels) {
		if (pixels.length == 0) {
			ClientPlayNetworking.send(new PhotoPackets.Pixels(token, pixels));
			return;
		}
		for (int offset = 0; offset < pixels.length; offset += PhotoLayout.CHUNK_BYTES) {
			int length = Math.min(PhotoLayout.CHUNK_BYTES, pixels.length - offset);
			ClientPlayNetworking.send(new PhotoPackets.Pixels(
				token,
				offset,
				java.util.Arrays.copyOfRange(pixels, offset, offset + length)
			));
		}
	}

	/**
	 * Declines the outstanding capture with an empty Pixels packet if still connected, then clears
	 * the capture state.
	 */
	private static void cancel() {
		if (awaiting != null && Minecraft.getInstance().getConnection() != null) {
			ClientPlayNetworking.send(new PhotoPackets.Pixels(awaiting.token(), new byte[0]));
		}
		awaiting = null;
		pending = null;
		restoreHud();
	}

	/**
	 * Re-shows the HUD only if this code hid it and it is still hidden, ends capturing, and queues
	 * a shader restore for the next beforeFrame.
	 */
	private static void restoreHud() {
		var hud = Minecraft.getInstance().gui.hud;
		if (restoreHud && hud.isHidden()) {
			hud.toggle();
		}
		restoreHud = false;
		capturing = false;
		capturePrepared = false;
		if (PhotoShaderSettings.needsRestore()) {
			restoreShadersQueued = true;
		}
	}
}
