// Stand-in for Minecraft's Abilities.
package net.minecraft.world.entity.player;

import net.minecraft.nbt.CompoundTag;

public class Abilities {
    public boolean invulnerable;
    public boolean flying;
    public boolean mayfly;
    public boolean instabuild;
    public boolean mayBuild = true;

    /**
     * Writes the flags straight into the tag, while Minecraft nests them in an abilities compound
     * along with speeds.
     */
    public void addSaveData(CompoundTag tag) {
        tag.putBoolean("invulnerable", invulnerable);
        tag.putBoolean("flying", flying);
        tag.putBoolean("mayfly", mayfly);
        tag.putBoolean("instabuild", instabuild);
        tag.putBoolean("mayBuild", mayBuild);
    }

    public void loadSaveData(CompoundTag tag) {
        invulnerable = tag.getBoolean("invulnerable");
        flying = tag.getBoolean("flying");
        mayfly = tag.getBoolean("mayfly");
        instabuild = tag.getBoolean("instabuild");
        mayBuild = tag.getBoolean("mayBuild");
    }
}
