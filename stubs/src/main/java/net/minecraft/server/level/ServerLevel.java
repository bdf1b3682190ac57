// Stand-in for Minecraft's ServerLevel.
package net.minecraft.server.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();

    public ServerLevel(ResourceKey<Level> dimension) {
        super(dimension);
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }
}
