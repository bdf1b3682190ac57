// Stand-in for Minecraft's Tag.
package net.minecraft.nbt;

import java.util.List;

public interface Tag {
    int TAG_BYTE = 1;
    int TAG_INT = 3;
    int TAG_LONG = 4;
    int TAG_FLOAT = 5;
    int TAG_DOUBLE = 6;
    int TAG_STRING = 8;
    int TAG_LIST = 9;
    int TAG_COMPOUND = 10;
    List<Class<?>> TYPES = List.of(Void.class, Byte.class, Short.class, Integer.class, Long.class, Float.class,
            Double.class, byte[].class, String.class, ListTag.class, CompoundTag.class);

    Tag copy();

    static Object copyOf(Object value) {
        return value instanceof Tag tag ? tag.copy() : value;
    }

    /**
     * This stub helper gives the value's class index in TYPES, so an Integer gives 3 and an
     * unlisted class gives -1.
     */
    static int idOf(Object value) {
        return TYPES.indexOf(value.getClass());
    }
}
