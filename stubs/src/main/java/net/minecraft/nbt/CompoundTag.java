// Stand-in for Minecraft's CompoundTag.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CompoundTag implements Tag {
    final Map<String, Object> values = new LinkedHashMap<>();

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        values.forEach((key, value) -> copy.values.put(key, Tag.copyOf(value)));
        return copy;
    }

    public CompoundTag merge(CompoundTag other) {
        other.values.forEach((key, value) -> {
            if (value instanceof CompoundTag child && values.get(key) instanceof CompoundTag own) {
                own.merge(child);
            } else {
                values.put(key, Tag.copyOf(value));
            }
        });
        return this;
    }

    public void put(String key, Tag value) {
        values.put(key, value);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, (byte) (value ? 1 : 0));
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public void putFloat(String key, float value) {
        values.put(key, value);
    }

    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    /**
     * Type 99 matches nothing here, unlike Minecraft, where it accepts any numeric tag.
     */
    public boolean contains(String key, int type) {
        return values.containsKey(key) && Tag.idOf(values.get(key)) == type;
    }

    public String getString(String key) {
        return values.get(key) instanceof String value ? value : "";
    }

    private Number getNumber(String key) {
        return values.get(key) instanceof Number value ? value : 0;
    }

    public boolean getBoolean(String key) {
        return getNumber(key).byteValue() != 0;
    }

    public int getInt(String key) {
        return getNumber(key).intValue();
    }

    public long getLong(String key) {
        return getNumber(key).longValue();
    }

    public float getFloat(String key) {
        return getNumber(key).floatValue();
    }

    public double getDouble(String key) {
        return getNumber(key).doubleValue();
    }

    public CompoundTag getCompound(String key) {
        return values.get(key) instanceof CompoundTag value ? value : new CompoundTag();
    }

    public ListTag getList(String key, int type) {
        return values.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == type) ? list : new ListTag();
    }

    public void remove(String key) {
        values.remove(key);
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public Set<String> getAllKeys() {
        return values.keySet();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CompoundTag compound && values.equals(compound.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
