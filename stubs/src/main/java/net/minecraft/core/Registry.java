// Stand-in for Minecraft's Registry: ids mapped to values, in registration order.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Registry<T> {
    private final ResourceKey<Registry<T>> key;
    private final Map<Identifier, T> values = new LinkedHashMap<>();
    private final Map<T, Identifier> ids = new LinkedHashMap<>();

    public Registry(ResourceKey<Registry<T>> key) {
        this.key = key;
    }

    /**
     * No freezing here; Minecraft rejects registration once frozen.
     */
    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        if (registry.values.containsKey(id))
            throw new IllegalStateException("Duplicate registration " + id + " in " + registry.key.identifier());
        registry.values.put(id, value);
        registry.ids.put(value, id);
        return value;
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        return register(registry, key.identifier(), value);
    }

    public Identifier getKey(T value) {
        return ids.get(value);
    }

    /**
     * Unknown ids give null; Minecraft's item and block registries give air.
     */
    public T getValue(Identifier id) {
        return values.get(id);
    }

    public boolean containsKey(Identifier id) {
        return values.containsKey(id);
    }

    public Set<Identifier> keySet() {
        return values.keySet();
    }
}
