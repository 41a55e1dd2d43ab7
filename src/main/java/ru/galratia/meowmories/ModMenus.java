/*
 * Registers three menu types when the class loads, which initialize triggers by touching the
 * class. Each type is an ExtendedMenuType whose opening data is a single int encoded as a VAR_INT.
 * The client-side menu is built through the referenced constructor, which also receives that int.
 */
package ru.galratia.meowmories;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuType;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.world.inventory.MenuType;

/**
 * Registration for extended screen handlers of the mod.
 */
public final class ModMenus {
    /**
     * The int sent with this menu is the player inventory slot that holds the album, as supplied
     * by PhotoAlbumItem's menu provider.
     */
    public static final MenuType<AlbumMenu> PHOTO_ALBUM =
            Registry.register(
                    BuiltInRegistries.MENU,
                    Meowmories.id("photo_album"),
                    new ExtendedMenuType<>(AlbumMenu::new, ByteBufCodecs.VAR_INT));

    public static final MenuType<DevelopingStationMenu> DEVELOPING_STATION =
            Registry.register(
                    BuiltInRegistries.MENU,
                    Meowmories.id("developing_station"),
                    new ExtendedMenuType<>(DevelopingStationMenu::new, ByteBufCodecs.VAR_INT));

    public static final MenuType<FilmPouchMenu> FILM_POUCH =
            Registry.register(
                    BuiltInRegistries.MENU,
                    Meowmories.id("film_pouch"),
                    new ExtendedMenuType<>(FilmPouchMenu::new, ByteBufCodecs.VAR_INT));

    private ModMenus() {
    }

    /**
     * Loads the class so that a static initializer will register the values.
     */
    public static void initialize() {
    }
}
