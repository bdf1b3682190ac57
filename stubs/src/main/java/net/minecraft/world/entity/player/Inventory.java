// Stand-in for Minecraft's Inventory.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public class Inventory extends SimpleContainer {
    public int selected;

    public Inventory() {
        // Only 36 slots here, while Minecraft also has armor and offhand slots.
        super(36);
    }

    public boolean add(ItemStack stack) {
        for (int slot = 0; slot < getContainerSize(); slot++) {
            if (getItem(slot) == null) {
                setItem(slot, stack);
                return true;
            }
        }
        return false;
    }
}
