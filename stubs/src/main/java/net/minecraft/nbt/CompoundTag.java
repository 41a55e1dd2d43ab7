// Stand-in for Minecraft's CompoundTag: named values (numbers, strings, int arrays, lists and
// nested compounds) with the typed getters the project uses.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void put(String key, Tag tag) {
        values.put(key, tag);
    }

    /** Stores any plain value a codec produced: a number, string, boolean, list or compound. */
    public void putValue(String key, Object value) {
        values.put(key, value);
    }

    public Object getValue(String key) {
        return values.get(key);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putIntArray(String key, int[] value) {
        values.put(key, value.clone());
    }

    public void remove(String key) {
        values.remove(key);
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public Set<String> keySet() {
        return values.keySet();
    }

    public CompoundTag getCompoundOrEmpty(String key) {
        return values.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    /**
     * Only a stored Boolean counts here, so a value put with putInt gives the fallback; Minecraft
     * reads any numeric tag as a boolean, true when non-zero.
     */
    public boolean getBooleanOr(String key, boolean fallback) {
        return values.get(key) instanceof Boolean value ? value : fallback;
    }

    public int getIntOr(String key, int fallback) {
        return values.get(key) instanceof Number value ? value.intValue() : fallback;
    }

    public long getLongOr(String key, long fallback) {
        return values.get(key) instanceof Number value ? value.longValue() : fallback;
    }

    public String getStringOr(String key, String fallback) {
        return values.get(key) instanceof String value ? value : fallback;
    }

    public Optional<int[]> getIntArray(String key) {
        return values.get(key) instanceof int[] value ? Optional.of(value.clone()) : Optional.empty();
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        values.forEach((key, value) -> copy.values.put(key, copyValue(value)));
        return copy;
    }

    private static Object copyValue(Object value) {
        if (value instanceof Tag tag)
            return tag.copy();
        if (value instanceof int[] array)
            return array.clone();
        if (value instanceof List<?> list) {
            List<Object> copy = new ArrayList<>();
            list.forEach(item -> copy.add(copyValue(item)));
            return copy;
        }
        return value;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof CompoundTag tag) || !tag.values.keySet().equals(values.keySet()))
            return false;
        return values.keySet().stream().allMatch(key -> Arrays.deepEquals(
                new Object[]{values.get(key)}, new Object[]{tag.values.get(key)}));
    }

    /**
     * Hashes keys only, unlike Minecraft, which hashes the whole map of keys and values.
     */
    @Override
    public int hashCode() {
        return values.keySet().hashCode();
    }

    @Override
    public String toString() {
        // Values print by their own toString, so strings are unquoted and longs lack the L suffix,
        // unlike Minecraft's SNBT text.
        StringBuilder text = new StringBuilder("{");
        values.forEach((key, value) -> text.append(text.length() > 1 ? "," : "").append(key).append(':')
                .append(value instanceof int[] array ? Arrays.toString(array) : value));
        return text.append('}').toString();
    }
}
