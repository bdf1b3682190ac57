// Stand-in for NeoForge's IEntityExtension.
package net.neoforged.neoforge.common.extensions;

import net.minecraft.nbt.CompoundTag;

public interface IEntityExtension {
    CompoundTag getPersistentData();
}
