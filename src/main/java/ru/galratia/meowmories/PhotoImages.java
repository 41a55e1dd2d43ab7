/*
 * Stores photograph images as files in the world's data/meowmories_photos folder, one
 * "<uuid>.rgb.gz" per image. A stack is linked to its file through the "image_rgb" UUID and
 * "image_size" in its meowmories tag. save always picks a new random UUID, and attach then
 * switches a stack from map tiles to that file.
 */
package ru.galratia.meowmories;

import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Persists compressed RGB photographs in world data instead of a 128x128 vanilla map palette.
 */
public final class PhotoImages {
    private PhotoImages() {
    }

    /**
     * Accepts both developed and undeveloped photos. A missing or unparsable value gives null,
     * which callers treat as no RGB image.
     */
    public static UUID id(ItemStack stack) {
        if (!stack.is(ModItems.CAT_PHOTO) && !stack.is(ModItems.UNDEVELOPED_PHOTO)) return null;
        String raw = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getCompoundOrEmpty("meowmories").getStringOr("image_rgb", "");
        try {
            return UUID.fromString(raw);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    public static int size(ItemStack stack) {
        // A missing or unsupported size falls back to 256.
        int size = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getCompoundOrEmpty("meowmories").getIntOr("image_size", PhotoLayout.DEFAULT_SIZE);
        return PhotoLayout.supportedSize(size) ? size : PhotoLayout.DEFAULT_SIZE;
    }

    public static boolean hasImage(ItemStack stack) {
        // True for either storage form: an RGB file id or at least one map tile id.
        return id(stack) != null || PhotoMaps.ids(stack).length > 0;
    }

    public static void attach(ItemStack stack, UUID id, int size) {
        CompoundTag root = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        CompoundTag tag = root.getCompoundOrEmpty("meowmories");
        tag.putString("image_rgb", id.toString());
        tag.putInt("image_size", size);
        // Map tile references and the map id component are dropped, so the stack points only at
        // the RGB file.
        tag.remove("image_map_id");
        tag.remove("image_map_ids");
        root.put("meowmories", tag);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
        stack.remove(DataComponents.MAP_ID);
    }

    private static Path directory(ServerLevel level) {
        return level.getServer().getWorldPath(LevelResource.ROOT).resolve("data/meowmories_photos");
    }

    public static UUID save(ServerLevel level, PhotoImage image) throws IOException {
        return save(directory(level), image);
    }

    static UUID save(Path directory, PhotoImage image) throws IOException {
        Files.createDirectories(directory);
        UUID id = UUID.randomUUID();
        Path target = directory.resolve(id + ".rgb.gz");
        // The image goes to a temporary file first and is then moved into place, atomically when
        // the file system allows, so a reader never sees a half-written target. The finally block
        // deletes the temporary file when writing or moving fails; after a successful move that
        // file is already gone.
        Path temporary = Files.createTempFile(directory, "photo-", ".tmp");
        try {
            image.write(Files.newOutputStream(temporary));
            try {
                Files.move(temporary, target, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException ignored) {
                Files.move(temporary, target);
            }
            return id;
        } finally {
            Files.deleteIfExists(temporary);
        }
    }

    public static PhotoImage load(ServerLevel level, UUID id) throws IOException {
        // A missing file fails with an IOException, and read rejects any file that is not a
        // complete photograph.
        return PhotoImage.read(Files.newInputStream(directory(level).resolve(id + ".rgb.gz")));
    }
}
