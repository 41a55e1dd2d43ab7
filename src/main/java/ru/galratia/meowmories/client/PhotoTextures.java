package ru.galratia.meowmories.client;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.mojang.blaze3d.platform.NativeImage;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

import ru.galratia.meowmories.Meowmories;
import ru.galratia.meowmories.PhotoImage;
import ru.galratia.meowmories.PhotoLayout;
import ru.galratia.meowmories.PhotoPackets;

/**
 * The client half of PhotoTransfer: assembles the RGB slices of each image into a texture, and
 * asks the server for images it has not got.
 */
public final class PhotoTextures {
	/**
	 * Two seconds, in nanoseconds.
	 */
	private static final long REQUEST_INTERVAL_NANOS = 2_000_000_000L;
	/**
	 * A registered texture is reused for every later get of the same id.
	 */
	private static final Map<UUID, Identifier> TEXTURES = new HashMap<>();
	/**
	 * Images whose slices are still arriving, keyed by id.
	 */
	private static final Map<UUID, Partial> ARRIVING = new HashMap<>();
	/**
	 * When each id was last expected or asked for, from System.nanoTime.
	 */
	private static final Map<UUID, Long> REQUESTED = new HashMap<>();

	private PhotoTextures() {
	}

	public static void initialize() {
		ClientPlayNetworking.registerGlobalReceiver(PhotoPackets.ImageChunk.TYPE, (payload, context) -> accept(payload));
	}

	/**
	 * Slices must arrive in order and keep one size; any other slice drops the partial image. A first
	 * slice always starts the image anew, so one sent again replaces a transfer that stopped partway.
	 */
	private static void accept(PhotoPackets.ImageChunk chunk) {
		Partial partial = ARRIVING.get(chunk.id());
		if (chunk.offset() == 0)
			ARRIVING.put(chunk.id(), partial = new Partial(chunk.size(), new byte[chunk.size() * chunk.size() * 3]));
		// A null partial means a later slice arrived with no first slice. The length check keeps
		// arraycopy inside the buffer.
		if (partial == null || partial.size != chunk.size() || partial.received != chunk.offset()
				|| chunk.offset() + chunk.rgb().length > partial.rgb.length) {
			ARRIVING.remove(chunk.id());
			return;
		}
		System.arraycopy(chunk.rgb(), 0, partial.rgb, partial.received, chunk.rgb().length);
		partial.received += chunk.rgb().length;
		if (partial.received < partial.rgb.length)
			return;
		ARRIVING.remove(chunk.id());
		PhotoImage photo = new PhotoImage(partial.size, 0, partial.rgb);
		NativeImage image = new NativeImage(partial.size, partial.size, false);
		for (int y = 0; y < partial.size; y++)
			for (int x = 0; x < partial.size; x++)
				image.setPixel(x, y, photo.argb(x, y));
		// One texture id per image id, photo/<uuid>.
		Identifier texture = Meowmories.id("photo/" + chunk.id());
		Minecraft.getInstance().getTextureManager().register(texture, new DynamicTexture(() -> "meowmories photo " + chunk.id(), image));
		TEXTURES.put(chunk.id(), texture);
	}

	/**
	 * Marks an image whose slices the server is already sending, so it is first asked for two
	 * seconds later; a null id does nothing.
	 */
	public static void expect(UUID id, int size) {
		// Ids with unsupported sizes, or already textured, are not recorded.
		if (id != null && PhotoLayout.supportedSize(size) && !TEXTURES.containsKey(id))
			REQUESTED.put(id, System.nanoTime());
	}

	/**
	 * The image's texture, or null while it is missing: then it is asked for, at most once every
	 * two seconds since it was expected or last asked for, also while it is expected or arriving, as
	 * its slices may never come.
	 */
	public static Identifier get(UUID id, int size) {
		if (id == null)
			return null;
		Identifier texture = TEXTURES.get(id);
		if (texture != null)
			return texture;
		long now = System.nanoTime();
		Long last = REQUESTED.get(id);
		// Without a connection nothing is sent or recorded, so the first call after connecting
		// asks at once.
		if (Minecraft.getInstance().getConnection() != null && (last == null || now - last >= REQUEST_INTERVAL_NANOS)) {
			// Recorded before sending, so calls every frame wait out the interval.
			REQUESTED.put(id, now);
			ClientPlayNetworking.send(new PhotoPackets.RequestImage(id));
		}
		return null;
	}

	/**
	 * received is both the bytes copied so far and the offset the next slice must have.
	 */
	private static final class Partial {
		final int size;
		final byte[] rgb;
		int received;

		Partial(int size, byte[] rgb) {
			this.size = size;
			this.rgb = rgb;
		}
	}
}
