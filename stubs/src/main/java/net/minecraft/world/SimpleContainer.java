// Stand-in for Minecraft's SimpleContainer.
package net.minecraft.world;

import java.util.Arrays;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer {
    /**
     * Empty slots hold null here, unlike Minecraft, which uses ItemStack.EMPTY.
     */
    private final ItemStack[] items;

    public SimpleContainer(int size) {
        items = new ItemStack[size];
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
    }

    public int getContainerSize() {
        return items.length;
    }

    public void clearContent() {
        Arrays.fill(items, null);
    }

    /**
     * Does nothing here, while Minecraft notifies registered listeners.
     */
    public void setChanged() {
    }

    public ListTag save(ListTag list) {
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot] != null) {
                CompoundTag tag = new CompoundTag();
                tag.putInt("Slot", slot);
                tag.putString("id", items[slot].id());
                tag.putInt("count", items[slot].count());
                list.add(tag);
            }
        }
        return list;
    }

    public void load(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            int slot = tag.getInt("Slot");
            if (slot >= 0 && slot < items.length) {
                items[slot] = new ItemStack(tag.getString("id"), tag.getInt("count"));
            }
        }
    }
}
