package ru.galratia.meowmories;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Shared camera-specific film lookup and accounting. */
public final class CameraFilm {
    private CameraFilm() {}

    /** Generic film fits every camera; compact film only fits the compact camera. */
    public static boolean accepts(CameraType camera, ItemStack stack) {
        // Any other stack, including compact film for a non-compact camera, is rejected.
        return stack.is(ModItems.FILM) || camera == CameraType.COMPACT && stack.is(ModItems.COMPACT_FILM);
    }

    /** Compact cameras prefer compact film, then fall back to generic film. */
    public static ItemStack find(Player player, CameraType camera) {
        // Generic film is used only when no compact film is found, so compact film is spent first.
        if (camera == CameraType.COMPACT) {
            ItemStack compact = CameraItem.findSupply(player, ModItems.COMPACT_FILM);
            if (!compact.isEmpty()) return compact;
        }
        return CameraItem.findSupply(player, ModItems.FILM);
    }

    /**
     * Sums every inventory slot that accepts, so both film kinds count together for a compact
     * camera.
     */
    public static int count(Player player, CameraType camera) {
        int count = 0;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (accepts(camera, stack)) count += stack.getCount();
        }
        return count;
    }
}
