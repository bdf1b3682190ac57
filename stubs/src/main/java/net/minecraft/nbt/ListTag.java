// Stand-in for Minecraft's ListTag.
package net.minecraft.nbt;

import java.util.ArrayList;

/**
 * Mixed element types can be added here, unlike Minecraft, which rejects them.
 */
public class ListTag extends ArrayList<Object> implements Tag {
    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        forEach(value -> copy.add(Tag.copyOf(value)));
        return copy;
    }

    public int getElementType() {
        return isEmpty() ? 0 : Tag.idOf(get(0));
    }

    public CompoundTag getCompound(int index) {
        return get(index) instanceof CompoundTag compound ? compound : new CompoundTag();
    }
}
