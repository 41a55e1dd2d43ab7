package ru.galratia.meowmories.client;

import com.mojang.blaze3d.platform.NativeImage;

import ru.galratia.meowmories.PhotoLayout;

/**
 * Turns a screenshot into the RGB bytes of a photo: a paper canvas with the centred square of the
 * screen in the picture area that PhotoImage.tint uses.
 */
public final class PhotoPixels {
	/**
	 * Every byte outside the picture area keeps this colour.
	 */
	private static final int PAPER = 0xF1EADB;

	private PhotoPixels() {
	}

	/** Four fifths of the shorter side, in whatever units the sides are given. */
	public static int cropSide(int width, int height) {
		// A 1920×1080 screen gives 1080 * 4 / 5 = 864.
		return Math.min(width, height) * 4 / 5;
	}

	public static byte[] convert(NativeImage image, int quality, int photoSize) {
		// Quality runs 0 to 3. Any other value, or a size PhotoLayout rejects, throws before
		// allocating.
		if (!PhotoLayout.supportedSize(photoSize) || quality < 0 || quality > 3)
			throw new IllegalArgumentException("Invalid photo " + photoSize + " / " + quality);
		byte[] rgb = new byte[photoSize * photoSize * 3];
		for (int i = 0; i < rgb.length; i += 3) {
			rgb[i] = (byte) (PAPER >> 16);
			rgb[i + 1] = (byte) (PAPER >> 8);
			rgb[i + 2] = (byte) PAPER;
		}
		// Offsets are laid out for the default size and multiplied; at scale 1, quality 0 covers x
		// 6..249 and qualities 1 to 3 cover x 12..243, with y from 6.
		int scale = photoSize / PhotoLayout.DEFAULT_SIZE;
		int left = (quality == 0 ? 6 : 12) * scale;
		int top = 6 * scale;
		int side = (quality == 0 ? 244 : 232) * scale;
		int crop = cropSide(image.getWidth(), image.getHeight());
		int cropLeft = (image.getWidth() - crop) / 2;
		int cropTop = (image.getHeight() - crop) / 2;
		for (int y = 0; y < side; y++) {
			for (int x = 0; x < side; x++) {
				// Nearest-pixel sampling of the centred crop. With crop 864 and side 232, each
				// photo pixel steps about 3.7 screen pixels, and (side − 1) * crop / side stays
				// inside the crop.
				int argb = image.getPixel(cropLeft + x * crop / side, cropTop + y * crop / side);
				int index = ((top + y) * photoSize + left + x) * 3;
				// The top byte of the pixel (alpha) is dropped; only three bytes per pixel are
				// stored.
				rgb[index] = (byte) (argb >> 16);
				rgb[index + 1] = (byte) (argb >> 8);
				rgb[index + 2] = (byte) argb;
			}
		}
		return rgb;
	}
}
