/*
 * Registers five sound events when the class loads and maps each camera type to its shutter sound.
 * Each event's id serves as both its registry key and its sound location.
 */
package ru.galratia.meowmories;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.sounds.SoundEvent;

/**
 * Custom sounds of the mod.
 */
public final class ModSounds {
    public static final SoundEvent FOCUS = register("focus");
    public static final SoundEvent COMPACT_SHUTTER = register("compact_shutter");
    public static final SoundEvent FILM_SHUTTER = register("film_shutter");
    public static final SoundEvent PROFESSIONAL_SHUTTER = register("professional_shutter");
    public static final SoundEvent MODULAR_SHUTTER = register("modular_shutter");

    private ModSounds() {
    }

    /**
     * The same id is used for the registry entry and for the event, and variable range means the
     * hearing distance follows the played volume.
     */
    private static SoundEvent register(String name) {
        return Registry.register(BuiltInRegistries.SOUND_EVENT, Meowmories.id(name),
                SoundEvent.createVariableRangeEvent(Meowmories.id(name)));
    }

    /**
     * Returns the shutter sound matching the camera.
     */
    public static SoundEvent shutter(CameraType type) {
        // This switch expression has no default branch, so adding a CameraType constant without a
        // case here is a compile error.
        return switch (type) {
            case COMPACT -> COMPACT_SHUTTER;
            case FILM -> FILM_SHUTTER;
            case PROFESSIONAL -> PROFESSIONAL_SHUTTER;
            case MODULAR -> MODULAR_SHUTTER;
        };
    }

    /**
     * Loads the class so that a static initializer will register the values.
     */
    public static void initialize() {
    }
}
