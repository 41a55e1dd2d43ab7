/*
 * Mod entry point. onInitialize runs each feature class's setup in a fixed order and logs a ready
 * message, and id builds identifiers in the mod's namespace.
 */
package ru.galratia.meowmories;

import net.fabricmc.api.ModInitializer;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Meowmories implements ModInitializer {
	public static final String MOD_ID = "meowmories";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitialize() {
		// Calling initialize loads each class, which runs its static registration fields;
		// ModBlocks.initialize has an empty body and only serves that purpose.
		ModItems.initialize();
		ModBlocks.initialize();
		ModSounds.initialize();
		ModMenus.initialize();
		AlbumMenu.initialize();
		DevelopPhotoRecipe.initialize();
		CopyPhotoRecipe.initialize();
		PhotographerCat.initialize();
		PhotoCapture.initialize();
		CameraItem.initialize();
		LOGGER.info("Meowmories: four cameras, modules, film development and cat photos ready.");
	}

	public static Identifier id(String path) {
		// For example, id("developing_station") gives meowmories:developing_station.
		return Identifier.fromNamespaceAndPath(MOD_ID, path);
	}
}
