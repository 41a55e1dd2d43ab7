// Stand-in for Minecraft's DataComponents: the item stack components the project uses.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.serialization.Codec;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.saveddata.maps.MapId;

public final class DataComponents {
    /**
     * Keyed by bare name here; Minecraft keeps these types in its data component type registry
     * under minecraft: ids.
     */
    public static final Map<String, DataComponentType<?>> BY_NAME = new LinkedHashMap<>();
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data", CustomData.CODEC);
    public static final DataComponentType<ItemLore> LORE = register("lore", ItemLore.CODEC);
    public static final DataComponentType<Component> ITEM_NAME = register("item_name", Component.CODEC);
    public static final DataComponentType<Identifier> ITEM_MODEL = register("item_model",
            Codec.of(Identifier::toString, data -> Identifier.parse((String) data)));
    public static final DataComponentType<MapId> MAP_ID = register("map_id",
            Codec.of(MapId::id, data -> new MapId(((Number) data).intValue())));
    public static final DataComponentType<ItemContainerContents> CONTAINER = register("container", ItemContainerContents.CODEC);
    public static final DataComponentType<PotionContents> POTION_CONTENTS = register("potion_contents", PotionContents.CODEC);

    private DataComponents() {
    }

    private static <T> DataComponentType<T> register(String name, Codec<T> codec) {
        DataComponentType<T> type = new DataComponentType<>(name, codec);
        BY_NAME.put(name, type);
        return type;
    }
}
