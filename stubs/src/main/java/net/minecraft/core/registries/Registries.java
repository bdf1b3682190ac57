// Stand-in for Minecraft's Registries.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public class Registries {
    public static final ResourceKey<Registry<Level>> DIMENSION = new ResourceKey<>(ResourceLocation.parse("root"), ResourceLocation.parse("dimension"));
}
