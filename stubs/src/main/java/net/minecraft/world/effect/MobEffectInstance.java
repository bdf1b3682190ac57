// Stand-in for Minecraft's MobEffectInstance.
package net.minecraft.world.effect;

import net.minecraft.nbt.CompoundTag;

public record MobEffectInstance(String effect, int duration, int amplifier) {
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", effect);
        tag.putInt("duration", duration);
        tag.putInt("amplifier", amplifier);
        return tag;
    }

    /**
     * Minecraft also gives null for an id that names no registered effect, but this stub accepts
     * any non-empty id.
     */
    public static MobEffectInstance load(CompoundTag tag) {
        String effect = tag.getString("id");
        return effect.isEmpty() ? null : new MobEffectInstance(effect, tag.getInt("duration"), tag.getInt("amplifier"));
    }
}
