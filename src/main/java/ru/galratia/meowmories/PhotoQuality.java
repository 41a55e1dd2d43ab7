/*
 * Turns camera distance and facing into a 1 to 3 star score and draws it as text.
 */
package ru.galratia.meowmories;

import net.minecraft.world.item.ItemStack;

public final class PhotoQuality {
    private PhotoQuality() {
    }

    public static int calculate(double distance, double facingDot) {
        return calculate(CameraType.COMPACT, distance, facingDot);
    }

    public static int calculate(CameraType camera, double distance, double facingDot) {
        return calculate(camera, distance, facingDot, ItemStack.EMPTY);
    }

    public static int calculate(CameraType camera, double distance, double facingDot, ItemStack cameraStack) {
        // Each passed check adds a star: in range and facing enough gives 3, neither gives 1.
        int stars = 1;
        if (distance >= camera.idealMin && distance <= camera.idealMax) stars++;
        if (facingDot >= CameraModules.facingThreshold(camera, cameraStack)) stars++;
        return stars;
    }

    public static String stars(int quality) {
        // Quality 2 gives two filled and one empty star; above 3 the second count goes negative
        // and repeat throws.
        return "★".repeat(quality) + "☆".repeat(3 - quality);
    }
}
