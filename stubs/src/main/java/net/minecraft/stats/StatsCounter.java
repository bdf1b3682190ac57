// Stand-in for Minecraft's StatsCounter.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;

public class StatsCounter {
    public final Map<String, Integer> stats = new HashMap<>();
}
