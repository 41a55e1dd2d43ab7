/*
 * Runs once when the client starts. It registers a screen for each of the three menu types and the
 * codec under which models name the real_photo special renderer, then runs the viewfinder's and
 * the photo textures' own setup.
 */
package ru.galratia.meowmories.client;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.special.SpecialModelRenderers;

import ru.galratia.meowmories.Meowmories;
import ru.galratia.meowmories.ModMenus;

/**
 * Client entry point: the three screens, the photo model type, the viewfinder and photo textures.
 */
public final class MeowmoriesClient implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
		MenuScreens.register(ModMenus.PHOTO_ALBUM, AlbumScreen::new);
		MenuScreens.register(ModMenus.DEVELOPING_STATION, DevelopingStationScreen::new);
		MenuScreens.register(ModMenus.FILM_POUCH, FilmPouchScreen::new);
		SpecialModelRenderers.ID_MAPPER.put(Meowmories.id("real_photo"), RealPhotoRenderer.Unbaked.CODEC);
		CameraViewfinder.initialize();
		PhotoTextures.initialize();
	}
}
