// Stand-in for Minecraft's SavedData.
package net.minecraft.world.level.saveddata;

import java.util.function.Supplier;

public abstract class SavedData {
    private boolean dirty;

    public void setDirty() {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Minecraft's Factory also carries a deserializer and a data-fix type, but this stub keeps
     * only the constructor.
     */
    public record Factory<T extends SavedData>(Supplier<T> constructor) {
    }
}
