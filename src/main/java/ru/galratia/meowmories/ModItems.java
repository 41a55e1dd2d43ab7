/*
 * Registers every item of the mod in the game's item registry as the static fields initialize, in
 * declaration order, and later adds most of them to the vanilla tools and utilities creative tab.
 * Each field calls a helper that builds the registry key, sets it on the item properties,
 * constructs the item and registers it under that same key. Cameras get a lore tooltip that
 * depends on their type and become CameraItem instances. registerSimple covers the parts and
 * consumables and picks special lore or a special class by the exact name. The photo, album and
 * pouch each have a helper that creates their own item class with a stack size of one.
 */
package ru.galratia.meowmories;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.component.ItemLore;

/**
 * Registration of all items of the mod.
 */
public final class ModItems {
    /**
     * Every camera stacks to one and shares its first three lore lines; only the modular camera
     * gets three more.
     */
    public static final Item COMPACT_CAMERA = registerCamera("compact_camera", CameraType.COMPACT);
    public static final Item FILM_CAMERA = registerCamera("film_camera", CameraType.FILM);
    public static final Item PROFESSIONAL_CAMERA = registerCamera("professional_camera", CameraType.PROFESSIONAL);
    public static final Item MODULAR_CAMERA = registerCamera("modular_camera", CameraType.MODULAR);

    /**
     * Crafting parts stack to 64 and are plain items, since none of these names matches a special
     * case in registerSimple.
     */
    public static final Item BASIC_LENS = registerSimple("basic_lens", 64);
    public static final Item ADVANCED_LENS = registerSimple("advanced_lens", 64);
    public static final Item BASIC_ELECTRONICS = registerSimple("basic_electronics", 64);
    public static final Item ADVANCED_ELECTRONICS = registerSimple("advanced_electronics", 64);
    public static final Item COMPACT_BODY = registerSimple("compact_body", 64);
    public static final Item FILM_BODY = registerSimple("film_body", 64);
    public static final Item PROFESSIONAL_BODY = registerSimple("professional_body", 64);
    public static final Item MODULAR_BODY = registerSimple("modular_body", 64);
    public static final Item TELEPHOTO_MODULE = registerSimple("telephoto_module", 64);
    public static final Item FOCUS_MODULE = registerSimple("focus_module", 64);

    /**
     * Items register in field order, so the photo is registered after all cameras and parts.
     */
    public static final Item CAT_PHOTO = registerPhoto();
    public static final Item FILM = registerSimple("film", 64);
    public static final Item COMPACT_FILM = registerSimple("compact_film", 64);
    public static final Item FILM_POUCH = registerPouch();
    /**
     * The stack size of one comes from this argument, while the UndevelopedPhotoItem class is
     * chosen inside registerSimple by matching this exact name.
     */
    public static final Item UNDEVELOPED_PHOTO = registerSimple("undeveloped_photo", 1);
    public static final Item PHOTO_ALBUM = registerAlbum();

    private ModItems() {
    }

    /**
     * Lore keys are built from the name. For example, "film_camera" yields
     * tooltip.meowmories.film_camera, followed by the shared camera_use and camera_gift lines.
     */
    private static Item registerCamera(String name, CameraType type) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Meowmories.id(name));
        // The list is wrapped in an ArrayList because List.of is immutable, and the modular branch
        // below would otherwise throw UnsupportedOperationException on add.
        List<Component> lore = new ArrayList<>(
                List.of(
                        Component.translatable("tooltip.meowmories." + name),
                        Component.translatable("tooltip.meowmories.camera_use"),
                        Component.translatable("tooltip.meowmories.camera_gift")));
        // These lines are appended after the three shared ones, so a modular camera shows six lore
        // lines in this order.
        if (type == CameraType.MODULAR) {
            lore.add(Component.translatable("tooltip.meowmories.modular_controls"));
            lore.add(Component.translatable("tooltip.meowmories.telephoto_empty"));
            lore.add(Component.translatable("tooltip.meowmories.focus_empty"));
        }
        // The key is set on the properties before construction, and the same key is passed to
        // Registry.register, so the item's id and its registry entry match.
        Item item =
                new CameraItem(
                        new Item.Properties()
                                .setId(key)
                                .stacksTo(1)
                                .component(DataComponents.LORE, new ItemLore(lore)),
                        type);
        return Registry.register(BuiltInRegistries.ITEM, key, item);
    }

    /**
     * Special cases depend on the exact name string. "film" and "compact_film" get one lore line
     * such as tooltip.meowmories.film_recipe, "undeveloped_photo" becomes an UndevelopedPhotoItem,
     * and any other name becomes a plain Item with no lore. Renaming one of these names would
     * silently drop its special handling.
     */
    private static Item registerSimple(String name, int stackSize) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Meowmories.id(name));
        Item.Properties properties = new Item.Properties().setId(key).stacksTo(stackSize);
        if (name.equals("film") || name.equals("compact_film")) {
            properties.component(
                    DataComponents.LORE,
                    new ItemLore(List.of(Component.translatable("tooltip.meowmories." + name + "_recipe"))));
        }
        Item item = name.equals("undeveloped_photo")
                ? new UndevelopedPhotoItem(properties)
                : new Item(properties);
        return Registry.register(BuiltInRegistries.ITEM, key, item);
    }

    /**
     * The photo, album and pouch helpers differ only in id and item class, and each one stacks to
     * one.
     */
    private static Item registerPhoto() {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Meowmories.id("cat_photo"));
        Item item = new PhotoItem(new Item.Properties().setId(key).stacksTo(1));
        return Registry.register(BuiltInRegistries.ITEM, key, item);
    }

    private static Item registerAlbum() {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Meowmories.id("photo_album"));
        Item item = new PhotoAlbumItem(new Item.Properties().setId(key).stacksTo(1));
        return Registry.register(BuiltInRegistries.ITEM, key, item);
    }

    private static Item registerPouch() {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Meowmories.id("film_pouch"));
        Item item = new FilmPouchItem(new Item.Properties().setId(key).stacksTo(1));
        return Registry.register(BuiltInRegistries.ITEM, key, item);
    }

    /**
     * Adds mod items to a suitable vanilla creative tab.
     */
    public static void initialize() {
        // Entries are added to the tools and utilities tab in the order of the accept calls below.
        // CAT_PHOTO and UNDEVELOPED_PHOTO are not accepted, so they do not appear in that tab.
        CreativeModeTabEvents.modifyOutputEvent(
                        ResourceKey.create(
                                Registries.CREATIVE_MODE_TAB,
                                Identifier.withDefaultNamespace("tools_and_utilities")))
                .register(
                        output -> {
                            output.accept(COMPACT_CAMERA);
                            output.accept(FILM_CAMERA);
                            output.accept(PROFESSIONAL_CAMERA);
                            output.accept(MODULAR_CAMERA);
                            output.accept(BASIC_LENS);
                            output.accept(ADVANCED_LENS);
                            output.accept(BASIC_ELECTRONICS);
                            output.accept(ADVANCED_ELECTRONICS);
                            output.accept(COMPACT_BODY);
                            output.accept(FILM_BODY);
                            output.accept(PROFESSIONAL_BODY);
                            output.accept(MODULAR_BODY);
                            output.accept(TELEPHOTO_MODULE);
                            output.accept(FOCUS_MODULE);
                            output.accept(FILM);
                            output.accept(COMPACT_FILM);
                            output.accept(FILM_POUCH);
                            output.accept(PHOTO_ALBUM);
                            // The developing station's block item is defined in ModBlocks but is
                            // listed here in the same tab, after the mod's own items.
                            output.accept(ModBlocks.DEVELOPING_STATION_ITEM);
                        });
    }
}
