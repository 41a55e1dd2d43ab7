package ru.galratia.meowmories.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;
import net.irisshaders.iris.api.v0.IrisApi;

import ru.galratia.meowmories.Meowmories;

/**
 * Whether photos keep the shader pack of the optional shader mod Iris, or are taken with shaders
 * switched off for the capture. A switch-off is marked in the file before it happens, so a crash
 * mid-capture is restored on the next start.
 */
public final class PhotoShaderSettings {
	private static final String FILE = "meowmories-photo.properties";
	private static boolean includeShaders = true;
	private static boolean restorePending;

	private PhotoShaderSettings() {
	}

	private static Path file() {
		return FabricLoader.getInstance().getConfigDir().resolve(FILE);
	}

	/** A missing file means the defaults: shaders included, nothing to restore. */
	public static void load() {
		Properties properties = new Properties();
		try (InputStream input = Files.newInputStream(file())) {
			properties.load(input);
		} catch (NoSuchFileException e) {
			// Defaults.
		} catch (IOException e) {
			Meowmories.LOGGER.warn("Cannot read photo settings", e);
		}
		// Missing keys give the defaults. Any value but "true" in any letter case reads as false,
		// including for include_shaders.
		includeShaders = Boolean.parseBoolean(properties.getProperty("include_shaders", "true"));
		restorePending = Boolean.parseBoolean(properties.getProperty("restore_pending", "false"));
	}

	/**
	 * Writes both values each time. Returns false instead of throwing, so callers can roll back
	 * the field they just changed.
	 */
	private static boolean save() {
		Properties properties = new Properties();
		properties.setProperty("include_shaders", Boolean.toString(includeShaders));
		properties.setProperty("restore_pending", Boolean.toString(restorePending));
		try {
			Files.createDirectories(file().getParent());
			try (OutputStream output = Files.newOutputStream(file())) {
				properties.store(output, "Meowmories photo settings");
			}
			return true;
		} catch (IOException e) {
			Meowmories.LOGGER.warn("Cannot save photo settings", e);
			return false;
		}
	}

	public static boolean includeShaders() {
		return includeShaders;
	}

	/** Flips whether photos include shaders; a failed save leaves the setting as it was. */
	public static boolean toggle() {
		// Flipped before saving so the file gets the new value. Flipped back when the save fails.
		includeShaders = !includeShaders;
		if (save())
			return true;
		includeShaders = !includeShaders;
		return false;
	}

	public static boolean needsRestore() {
		return restorePending;
	}

	/**
	 * Switches shaders back on after a capture that switched them off. Nothing pending counts as
	 * success.
	 */
	public static boolean restore() {
		if (!restorePending)
			return true;
		try {
			// Without Iris there is nothing to switch on, but the pending mark is still cleared.
			if (FabricLoader.getInstance().isModLoaded("iris"))
				IrisApi.getInstance().getConfig().setShadersEnabledAndApply(true);
		} catch (RuntimeException e) {
			Meowmories.LOGGER.warn("Cannot switch shaders back on", e);
			return false;
		}
		// When the save fails this returns false with the field already cleared; the file still
		// holds the mark, so the next start restores again.
		restorePending = false;
		return save();
	}

	/**
	 * Starts a capture and returns how many frames to wait for a clean picture: one for the hidden
	 * hud, more when shaders were just switched off.
	 */
	public static int begin() {
		// Iris is checked as loaded before IrisApi is touched. In these three cases the file is
		// left alone.
		if (includeShaders || !FabricLoader.getInstance().isModLoaded("iris") || !IrisApi.getInstance().isShaderPackInUse())
			return 1;
		// The mark reaches the file before shaders go off. If it cannot be written, this throws
		// and shaders stay on.
		restorePending = true;
		if (!save()) {
			restorePending = false;
			throw new IllegalStateException("Cannot mark shaders for restore");
		}
		IrisApi.getInstance().getConfig().setShadersEnabledAndApply(false);
		return 4;
	}
}
