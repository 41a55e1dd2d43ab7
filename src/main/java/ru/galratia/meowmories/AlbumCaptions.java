/*
 * Stores a short caption for each album slot inside the album stack's custom data, under a
 * "meowmories_album" compound with one "caption_<slot>" string per slot. Reads and writes ignore
 * any stack that is not a photo album and any slot outside 0 to CAPACITY - 1. Reads fall back to
 * an empty string.
 */
package ru.galratia.meowmories;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/** Optional album captions stored with each page photo. */
public final class AlbumCaptions {
    public static final int MAX_LENGTH = 64;

    private AlbumCaptions() {}

    public static String get(ItemStack album, int page) {
        if (!album.is(ModItems.PHOTO_ALBUM) || page < 0 || page >= AlbumCollection.CAPACITY) {
            return "";
        }
        return album.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag()
                .getCompoundOrEmpty("meowmories_album").getStringOr("caption_" + page, "");
    }

    /** Stores inert text only; formatting characters are stripped before persistence. */
    public static void set(ItemStack album, int page, String caption) {
        if (!album.is(ModItems.PHOTO_ALBUM) || page < 0 || page >= AlbumCollection.CAPACITY) {
            return;
        }
        StringBuilder clean = new StringBuilder();
        // The filter runs before the limit, so the 64 code points are counted after removing
        // section signs and control characters; trimming happens afterwards, so the stored text
        // can end up shorter than MAX_LENGTH.
        caption.codePoints()
                .filter(codePoint -> codePoint != '§' && !Character.isISOControl(codePoint))
                .limit(MAX_LENGTH)
                .forEach(clean::appendCodePoint);

        // The edited copy is written back through set so other keys in the same custom data
        // survive the update.
        CompoundTag root = album.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        CompoundTag tag = root.getCompoundOrEmpty("meowmories_album");
        // An empty caption is stored as an empty string rather than removed; get returns "" in
        // both cases.
        tag.putString("caption_" + page, clean.toString().trim());
        root.put("meowmories_album", tag);
        album.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
    }
}
