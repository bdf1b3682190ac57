// Stand-in for PMMO's PmmoSavedData.
package harmonised.pmmo.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.level.saveddata.SavedData;

public class PmmoSavedData extends SavedData {
    public final Map<UUID, Map<String, Experience>> xp = new HashMap<>();
    public final Map<UUID, Map<String, Experience>> scheduledXP = new HashMap<>();

    public static SavedData.Factory<PmmoSavedData> dataFactory() {
        return new SavedData.Factory<>(PmmoSavedData::new);
    }
}
