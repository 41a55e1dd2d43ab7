/*
 * Makes a colour-filtered copy of a developed photograph from a dye. dye turns a vanilla dye item
 * into a DyeColor, and apply then takes one of two paths. A photo with an RGB image id is
 * reloaded, tinted by PhotoImage.tint and saved as a new file. A photo made of map tiles gets new
 * locked maps whose colour bytes are remapped through palette. Both paths end in describe, which
 * records the filter and rewrites the model and lore, and the result is a new single item or EMPTY
 * on failure.
 */
package ru.galratia.meowmories;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

public final class PhotoFilter {
    private PhotoFilter() {
    }

    /**
     * Only items in the minecraft namespace whose path ends in "_dye" count. The last four
     * characters are cut off, so minecraft:light_blue_dye looks up "light_blue". Empty stacks,
     * other items and unknown colour names give null.
     */
    public static DyeColor dye(ItemStack stack) {
        if (stack.isEmpty()) return null;
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (!id.getNamespace().equals("minecraft") || !id.getPath().endsWith("_dye")) return null;
        return DyeColor.byName(id.getPath().substring(0, id.getPath().length() - 4), null);
    }

    public static ItemStack apply(ServerLevel level, ItemStack source, DyeColor color) {
        // A null colour yields EMPTY, so the result of dye can be passed in directly.
        if (color == null || !source.is(ModItems.CAT_PHOTO)) return ItemStack.EMPTY;
        UUID id = PhotoImages.id(source);
        if (id != null) {
            // Filtering an RGB photo writes a new file and points the copy at it. If loading or
            // saving throws an IOException, the copy is dropped and EMPTY is returned.
            try {
                PhotoImage image = PhotoImages.load(level, id).tint(color.getTextureDiffuseColor());
                ItemStack filtered = source.copyWithCount(1);
                PhotoImages.attach(filtered, PhotoImages.save(level, image), image.size());
                return describe(filtered, color);
            } catch (IOException exception) {
                Meowmories.LOGGER.warn("Cannot filter photograph {}", id, exception);
                return ItemStack.EMPTY;
            }
        }

        int[] sourceIds = PhotoMaps.ids(source);
        // Only 1, 4 or 16 tiles form a square photo; any other count is rejected.
        if (PhotoLayout.grid(sourceIds.length) == 0) return ItemStack.EMPTY;
        List<MapItemSavedData> sources = new ArrayList<>();
        // Every source map is checked before a new map id is taken, so a missing map stops the
        // filter before any ids are allocated.
        for (int sourceId : sourceIds) {
            MapItemSavedData data = level.getMapData(new MapId(sourceId));
            if (data == null) return ItemStack.EMPTY;
            sources.add(data);
        }
        // The palette is built once per call and shared by every tile.
        byte[] palette = palette(color);
        int[] tintedIds = new int[sourceIds.length];
        for (int i = 0; i < tintedIds.length; i++) {
            MapId newId = level.getFreeMapId();
            tintedIds[i] = newId.id();
            // Each tinted tile gets a fresh locked map, so the source maps keep their colours and
            // the new ones are not redrawn from the world.
            MapItemSavedData data = MapItemSavedData.createFresh(0.0, 0.0, (byte) 0, false,
                    false, level.dimension()).locked();
            data.colors = sources.get(i).colors.clone();
            // Bytes are signed, so masking with 0xFF turns the stored values into palette indexes
            // from 0 to 255 instead of negative ones.
            for (int pixel = 0; pixel < data.colors.length; pixel++) data.colors[pixel] = palette[data.colors[pixel] & 0xFF];
            data.setDirty();
            level.setMapData(newId, data);
        }
        ItemStack filtered = source.copyWithCount(1);
        CompoundTag root = filtered.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        CompoundTag tag = root.getCompoundOrEmpty("meowmories");
        // The first id is always stored. The array is written only for multi-tile photos; a 2x2
        // photo stores its four new ids there.
        tag.putInt("image_map_id", tintedIds[0]);
        if (tintedIds.length > 1) tag.putIntArray("image_map_ids", tintedIds);
        root.put("meowmories", tag);
        filtered.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
        return describe(filtered, color);
    }

    /**
     * Marks the stack as filtered and shows it with the real_photo model in place of any map. Lore
     * is cut to the lines PhotoData wrote (three for a scene, six for a cat photo) before the
     * filter line is added. Filtering a photo again therefore replaces its old filter line instead
     * of adding a second one.
     */
    private static ItemStack describe(ItemStack filtered, DyeColor color) {
        CompoundTag root = filtered.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        CompoundTag tag = root.getCompoundOrEmpty("meowmories");
        tag.putString("photo_filter", color.getName());
        root.put("meowmories", tag);
        filtered.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
        filtered.remove(DataComponents.MAP_ID);
        filtered.set(DataComponents.ITEM_MODEL, Meowmories.id("real_photo"));
        List<Component> oldLore = filtered.getOrDefault(DataComponents.LORE, ItemLore.EMPTY).lines();
        int meowmoriesLines = tag.getStringOr("photo_kind", "").equals("scene") ? 3 : 6;
        List<Component> lore = new ArrayList<>(oldLore.subList(0, Math.min(oldLore.size(), meowmoriesLines)));
        lore.add(Component.translatable("photo.meowmories.filter",
                Component.translatable("item.minecraft." + color.getName() + "_dye")).withStyle(ChatFormatting.AQUA));
        filtered.set(DataComponents.LORE, new ItemLore(lore));
        return filtered;
    }

    /**
     * Maps every packed map colour id to the closest id after tinting. Ids below 4 and from 248 up
     * map to themselves and are never chosen as a match. Each other colour is blended as in
     * PhotoImage.tint: 52% of the channel plus 48% of the luma times the tint channel over 255. A
     * grey of 100 under a pure red tint gives (100, 52, 52). The smallest squared RGB distance
     * wins, and a tie goes to the lower id, since only a strictly smaller distance replaces the
     * current best.
     */
    private static byte[] palette(DyeColor color) {
        byte[] result = new byte[256];
        int tint = color.getTextureDiffuseColor();
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) i;
            if (i < 4 || i >= 248) continue;
            int original = MapColor.getColorFromPackedId(i);
            double r = original >> 16 & 0xFF;
            double g = original >> 8 & 0xFF;
            double b = original & 0xFF;
            double luma = 0.2126 * r + 0.7152 * g + 0.0722 * b;
            double outputR = r * 0.52 + luma * (tint >> 16 & 0xFF) / 255.0 * 0.48;
            double outputG = g * 0.52 + luma * (tint >> 8 & 0xFF) / 255.0 * 0.48;
            double outputB = b * 0.52 + luma * (tint & 0xFF) / 255.0 * 0.48;
            double best = Double.MAX_VALUE;
            for (int candidate = 4; candidate < 248; candidate++) {
                int rgb = MapColor.getColorFromPackedId(candidate);
                double dr = outputR - (rgb >> 16 & 0xFF);
                double dg = outputG - (rgb >> 8 & 0xFF);
                double db = outputB - (rgb & 0xFF);
                double distance = dr * dr + dg * dg + db * db;
                if (distance < best) {
                    best = distance;
                    result[i] = (byte) candidate;
                }
            }
        }
        return result;
    }
}
