// Stand-in for Minecraft's PlayerEnderChestContainer.
package net.minecraft.world.inventory;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.SimpleContainer;

public class PlayerEnderChestContainer extends SimpleContainer {
    public PlayerEnderChestContainer() {
        super(27);
    }

    /**
     * The registry access is ignored here.
     */
    public ListTag createTag(RegistryAccess registries) {
        return save(new ListTag());
    }

    public void fromTag(ListTag list, RegistryAccess registries) {
        load(list);
    }
}
