/*
 * Counts distinct collection milestones, either from coat variant ids or from photo stacks whose
 * custom data sits under a "meowmories" compound. Every counter gathers matching values into a
 * HashSet, so repeated photos of the same coat or biome count once. COATS holds the eleven
 * standard coat ids, and only countCoats also counts SECRET_COAT.
 */
package ru.galratia.meowmories;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/** Counting rules for the photo album's collection achievements. */
public final class AlbumCollection {
    /**
     * AlbumMenu splits this into CAPACITY / 2 = 18 pages of two slots each.
     */
    public static final int CAPACITY = 36; // 18 spreads of two photos
    public static final int TOTAL_COATS = 12;
    /**
     * 12 - 1 = 11, the number of ids in COATS.
     */
    public static final int STANDARD_COATS = TOTAL_COATS - 1; // excludes the secret coat
    public static final String SECRET_COAT = "meowmories:photographer";

    private static final Set<String> COATS = Set.of(
            "minecraft:tabby", "minecraft:black", "minecraft:red", "minecraft:siamese",
            "minecraft:british_shorthair", "minecraft:calico", "minecraft:persian", "minecraft:ragdoll",
            "minecraft:white", "minecraft:jellie", "minecraft:all_black");

    private AlbumCollection() {}

    /**
     * Result ranges from 0 to TOTAL_COATS. For example ["minecraft:red", "minecraft:red",
     * "meowmories:photographer", "x"] yields 2.
     */
    public static int countCoats(Iterable<String> variantIds) {
        Set<String> found = new HashSet<>();
        for (String variantId : variantIds) {
            if (COATS.contains(variantId) || SECRET_COAT.equals(variantId)) {
                found.add(variantId);
            }
        }
        return found.size();
    }

    /**
     * Same as countCoats without the secret coat, so the result is at most STANDARD_COATS.
     */
    public static int countStandardCoats(Iterable<String> variantIds) {
        Set<String> standard = new HashSet<>();
        for (String variantId : variantIds) {
            if (COATS.contains(variantId)) {
                standard.add(variantId);
            }
        }
        return standard.size();
    }

    /**
     * Counts standard coats seen on cat photos with quality exactly 3. A missing quality reads as
     * 0 and does not count, and neither does a secret coat photo.
     */
    public static int countPerfectCoats(Iterable<ItemStack> photos) {
        Set<String> found = new HashSet<>();
        for (ItemStack photo : photos) {
            if (!photo.is(ModItems.CAT_PHOTO)) continue;
            CompoundTag data = photo.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                    .copyTag()
                    .getCompoundOrEmpty("meowmories");
            String variant = data.getStringOr("cat_variant", "");
            if (data.getIntOr("quality", 0) == 3
                    && COATS.contains(variant)) {
                found.add(variant);
            }
        }
        return found.size();
    }

    /**
     * Counts distinct biome strings from cat photos whose photo_kind is "scene". Photos with a
     * blank or missing biome are skipped.
     */
    public static int countSceneBiomes(Iterable<ItemStack> photos) {
        Set<String> found = new HashSet<>();
        for (ItemStack photo : photos) {
            if (!photo.is(ModItems.CAT_PHOTO)) continue;
            CompoundTag data = photo.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                    .copyTag()
                    .getCompoundOrEmpty("meowmories");
            String biome = data.getStringOr("biome", "");
            if (data.getStringOr("photo_kind", "").equals("scene")
                    && !biome.isBlank()) {
                found.add(biome);
            }
        }
        return found.size();
    }
}
