// Stand-in for Minecraft's ServerStatsCounter.
package net.minecraft.stats;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.mojang.datafixers.DataFixer;

public class ServerStatsCounter extends StatsCounter {
    public String toJson() {
        return new Gson().toJson(stats);
    }

    public void parseLocal(DataFixer fixerUpper, String json) {
        JsonParser.parseString(json).getAsJsonObject().entrySet()
                .forEach(entry -> stats.put(entry.getKey(), entry.getValue().getAsInt()));
    }

    /**
     * Does nothing here, while Minecraft marks every stat for resending to the client.
     */
    public void markAllDirty() {
    }
}
