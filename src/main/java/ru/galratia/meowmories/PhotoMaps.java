/*
 * Works out which map ids a photo item draws on. ids tries a multi-map array in the item's custom
 * data, then a single id stored there, then the stack's map id component; contains and
 * isHighResolution both answer from that list.
 */
package ru.galratia.meowmories;

import java.util.Arrays;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.saveddata.maps.MapId;

public final class PhotoMaps {
    private PhotoMaps() {
    }

    public static int[] ids(ItemStack stack) {
        if (!stack.is(ModItems.CAT_PHOTO) && !stack.is(ModItems.UNDEVELOPED_PHOTO)) return new int[0];
        CompoundTag root = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        CompoundTag tag = root.getCompoundOrEmpty("meowmories");
        int[] ids = tag.getIntArray("image_map_ids").orElseGet(() -> new int[0]);
        // The array is used only when PhotoLayout.grid gives more than one for its length and no
        // entry is negative; otherwise the lookup falls through.
        if (PhotoLayout.grid(ids.length) > 1 && Arrays.stream(ids).allMatch(id -> id >= 0)) return ids;

        int legacy = tag.getIntOr("image_map_id", -1);
        if (legacy >= 0) return new int[]{legacy};

        MapId id = stack.get(DataComponents.MAP_ID);
        return id == null ? new int[0] : new int[]{id.id()};
    }

    public static boolean contains(ItemStack stack, int mapId) {
        for (int id : ids(stack)) if (id == mapId) return true;
        return false;
    }

    public static boolean isHighResolution(ItemStack stack) {
        // Can only be true through the array path, since the other two paths return at most one
        // id.
        return ids(stack).length > 1;
    }
}
