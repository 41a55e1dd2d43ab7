/*
 * Builds photograph item stacks and moves them through their life cycle: createScene and create
 * make a developed photo from the world, toNegative turns one into an undeveloped item that keeps
 * its data, and canDevelop and develop turn it back. Every stack keeps its facts in a "meowmories"
 * compound inside custom data, with schema 1, the day, tick, biome, dimension and photographer
 * UUID. The model id "photo/<portrait>_<quality>" written at creation is saved in that compound,
 * and canDevelop accepts only values of that form, so both depend on the names in PORTRAITS.
 */
package ru.galratia.meowmories;

import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;

/**
 * Factory and NBT schema for all photograph item variants.
 */
public final class PhotoData {
    /**
     * Portrait names that have their own model for each quality. create falls back to "tabby" for
     * any coat not listed here, and canDevelop rejects stored models built from any other name.
     */
    private static final Set<String> PORTRAITS = Set.of(
            "tabby", "black", "red", "siamese", "british_shorthair", "calico",
            "persian", "ragdoll", "white", "jellie", "all_black", "photographer"
    );

    private PhotoData() {
    }

    public static ItemStack createScene(ServerLevel level, ServerPlayer player) {
        // A biome without a registry key falls back to plains, so the lore and the tag always get
        // a value.
        Identifier biome = level.getBiome(player.blockPosition()).unwrapKey().map(key -> key.identifier())
                .orElse(Identifier.withDefaultNamespace("plains"));
        // The day counter starts at 1: clock times 0 to 23,999 give day 1, and 48,000 gives day 3.
        long day = level.getOverworldClockTime() / 24_000L + 1L;
        ItemStack stack = new ItemStack(ModItems.CAT_PHOTO);
        stack.set(DataComponents.ITEM_NAME, Component.translatable("photo.meowmories.scene_title"));
        // Three lore lines: day, biome and author. PhotoFilter.describe keeps exactly the first
        // three lines of a scene photo, so adding or reordering lines changes what a filter keeps.
        // minecraft:plains becomes the key "biome.minecraft.plains", and slashes in a path turn
        // into dots.
        stack.set(DataComponents.LORE, new ItemLore(List.of(
                Component.translatable("photo.meowmories.day", day).withStyle(ChatFormatting.GRAY),
                Component.translatable("photo.meowmories.biome",
                        Component.translatable("biome." + biome.getNamespace() + "." + biome.getPath().replace('/', '.')))
                        .withStyle(ChatFormatting.GRAY),
                Component.translatable("photo.meowmories.author", player.getName()).withStyle(ChatFormatting.GRAY)
        )));

        CompoundTag tag = new CompoundTag();
        tag.putInt("schema", 1);
        // canDevelop, develop and PhotoFilter.describe test photo_kind "scene" to tell a scene
        // from a cat photo, which stores no photo_kind. canDevelop also requires exactly the
        // "photo/scene" model for a scene.
        tag.putString("photo_kind", "scene");
        tag.putString("photo_model", "photo/scene");
        tag.putLong("day", day);
        tag.putLong("taken_at_tick", level.getGameTime());
        tag.putString("biome", biome.toString());
        tag.putString("dimension", level.dimension().identifier().toString());
        tag.putString("photographer_uuid", player.getUUID().toString());

        CompoundTag root = new CompoundTag();
        root.put("meowmories", tag);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
        return stack;
    }

    /**
     * Quality is not checked here, yet it goes into the model id. A stack made with a quality
     * outside 1 to 3 can never pass canDevelop once it becomes a negative.
     */
    public static ItemStack create(ServerLevel level, ServerPlayer player, Cat cat, int quality) {
        Identifier coat = cat.getVariant().unwrapKey().map(key -> key.identifier())
                .orElse(Identifier.withDefaultNamespace("tabby"));
        Identifier biome = level.getBiome(cat.blockPosition()).unwrapKey()
                .map(key -> key.identifier()).orElse(Identifier.withDefaultNamespace("plains"));
        // A photographer cat always uses "photographer". Otherwise a vanilla coat listed in
        // PORTRAITS uses its path, so minecraft:calico gives "calico". Any other namespace or
        // unlisted coat gives "tabby".
        String portrait = PhotographerCat.isPhotographer(cat) ? "photographer"
                : coat.getNamespace().equals("minecraft") && PORTRAITS.contains(coat.getPath()) ? coat.getPath() : "tabby";
        long day = level.getOverworldClockTime() / 24_000L + 1L;
        // A custom name is copied so the title can keep its styling; without one, the generic cat
        // name is used.
        MutableComponent catName = cat.hasCustomName() ? cat.getCustomName().copy()
                : Component.translatable("entity.minecraft.cat");
        MutableComponent coatName = Component.translatable("cat_variant.meowmories." + portrait);

        ItemStack stack = new ItemStack(ModItems.CAT_PHOTO);
        stack.set(DataComponents.ITEM_NAME, Component.translatable("photo.meowmories.title", catName));
        // For a calico at quality 2 this gives a model id such as "photo/calico_2". The same
        // string goes into photo_model below, so develop can restore it after toNegative replaces
        // the model.
        stack.set(DataComponents.ITEM_MODEL, Meowmories.id("photo/" + portrait + "_" + quality));
        // Six lore lines. PhotoFilter.describe keeps the first six lines of a cat photo before
        // adding its filter line, so this count must stay in step.
        stack.set(DataComponents.LORE, new ItemLore(List.of(
                Component.literal(PhotoQuality.stars(quality)).withStyle(ChatFormatting.GOLD),
                Component.translatable("photo.meowmories.coat", coatName).withStyle(ChatFormatting.GRAY),
                Component.translatable("photo.meowmories.tamed",
                        Component.translatable(cat.isTame() ? "photo.meowmories.yes" : "photo.meowmories.no"))
                        .withStyle(ChatFormatting.GRAY),
                Component.translatable("photo.meowmories.day", day).withStyle(ChatFormatting.GRAY),
                Component.translatable("photo.meowmories.biome",
                        Component.translatable("biome." + biome.getNamespace() + "." + biome.getPath().replace('/', '.')))
                        .withStyle(ChatFormatting.GRAY),
                Component.translatable("photo.meowmories.author", player.getName()).withStyle(ChatFormatting.GRAY)
        )));

        CompoundTag tag = new CompoundTag();
        tag.putInt("schema", 1);
        tag.putString("cat_uuid", cat.getUUID().toString());
        // cat_variant records the photographer marker when it applies, while original_coat always
        // keeps the real coat id.
        tag.putString("cat_variant", PhotographerCat.isPhotographer(cat)
                ? "meowmories:photographer" : coat.toString());
        tag.putString("original_coat", coat.toString());
        // Stored as plain text, and empty when the cat has no custom name. develop rebuilds the
        // title from it and treats empty as unnamed.
        tag.putString("cat_name", cat.hasCustomName() ? cat.getCustomName().getString() : "");
        tag.putBoolean("tamed", cat.isTame());
        tag.putInt("quality", quality);
        tag.putString("photo_model", "photo/" + portrait + "_" + quality);
        tag.putLong("day", day);
        tag.putLong("taken_at_tick", level.getGameTime());
        tag.putString("biome", biome.toString());
        tag.putString("dimension", level.dimension().identifier().toString());
        tag.putString("photographer_uuid", player.getUUID().toString());

        CompoundTag root = new CompoundTag();
        root.put("meowmories", tag);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
        return stack;
    }

    /**
     * transmuteCopy keeps the other components of the source, including custom data and lore,
     * which develop later rebuilds from. Only the item and the count of 1 change.
     */
    public static ItemStack toNegative(ItemStack stack) {
        ItemStack negative = stack.transmuteCopy(ModItems.UNDEVELOPED_PHOTO, 1);
        // Removing the map id stops the negative from showing the picture. The model and name
        // below replace those of the photo.
        negative.remove(DataComponents.MAP_ID);
        negative.set(DataComponents.ITEM_MODEL, Meowmories.id("undeveloped_photo"));
        negative.set(DataComponents.ITEM_NAME, Component.translatable("item.meowmories.undeveloped_photo"));
        return negative;
    }

    /**
     * Only undeveloped items pass. A scene needs the "photo/scene" model and an attached image,
     * either an RGB file or map tiles. A cat photo needs quality 1 to 3 and a model built from a
     * listed portrait and that same quality: quality 2 with "photo/tabby_2" passes, but with
     * "photo/tabby_3" it fails. A stack without custom data reads quality 0 and fails.
     */
    public static boolean canDevelop(ItemStack stack) {
        if (!stack.is(ModItems.UNDEVELOPED_PHOTO)) return false;
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getCompoundOrEmpty("meowmories");
        int quality = tag.getIntOr("quality", 0);
        String model = tag.getStringOr("photo_model", "");
        if (tag.getStringOr("photo_kind", "").equals("scene")) {
            return model.equals("photo/scene") && PhotoImages.hasImage(stack);
        }
        return quality >= 1 && quality <= 3
                && PORTRAITS.stream().anyMatch(portrait -> model.equals("photo/" + portrait + "_" + quality));
    }

    public static ItemStack develop(ItemStack stack) {
        // canDevelop has already required stored data, so custom data is present for the get
        // below.
        if (!canDevelop(stack)) return ItemStack.EMPTY;
        ItemStack positive = stack.transmuteCopy(ModItems.CAT_PHOTO, 1);
        CompoundTag tag = positive.get(DataComponents.CUSTOM_DATA).copyTag().getCompoundOrEmpty("meowmories");
        boolean scene = tag.getStringOr("photo_kind", "").equals("scene");
        if (!scene) {
            // Restores the portrait model saved at creation. The default matters little, since
            // canDevelop already checked the stored model.
            positive.set(DataComponents.ITEM_MODEL,
                    Meowmories.id(tag.getStringOr("photo_model", "photo/tabby_1")));
        }
        tag.getIntOr("image_map_id", -1);
        // This runs after the portrait model is set, so an attached image always wins: the photo
        // shows the real_photo model and loses any map id.
        if (PhotoImages.hasImage(positive)) {
            positive.remove(DataComponents.MAP_ID);
            positive.set(DataComponents.ITEM_MODEL, Meowmories.id("real_photo"));
        }
        if (scene) {
            positive.set(DataComponents.ITEM_NAME, Component.translatable("photo.meowmories.scene_title"));
        } else {
            // The title is rebuilt from stored plain text, so the styling of the original custom
            // name does not come back.
            String name = tag.getStringOr("cat_name", "");
            positive.set(DataComponents.ITEM_NAME, Component.translatable(
                    "photo.meowmories.title", name.isEmpty()
                            ? Component.translatable("entity.minecraft.cat") : Component.literal(name)));
        }
        return positive;
    }
}
