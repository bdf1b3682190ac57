// Stand-in for Minecraft's MinecraftServer.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.datafixers.DataFixer;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    public final Map<String, ServerPlayer> players = new LinkedHashMap<>();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final DataFixer fixerUpper = new DataFixer() {
    };

    public MinecraftServer() {
        for (String name : List.of("overworld", "the_nether", "the_end")) {
            ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(name));
            levels.put(dimension, new ServerLevel(dimension));
        }
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        // Minecraft looks up the overworld key, but this stub returns the first level added, which
        // is the overworld only because the constructor inserts it first.
        return levels.values().iterator().next();
    }

    public DataFixer getFixerUpper() {
        return fixerUpper;
    }
}
