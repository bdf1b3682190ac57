// Stand-in for Minecraft's GameType.
package net.minecraft.world.level;

import java.util.Locale;

import net.minecraft.world.entity.player.Abilities;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static GameType byName(String name, GameType fallback) {
        for (GameType type : values()) {
            if (type.getName().equals(name)) {
                return type;
            }
        }
        return fallback;
    }

    public void updatePlayerAbilities(Abilities abilities) {
        abilities.mayfly = this == CREATIVE || this == SPECTATOR;
        abilities.invulnerable = abilities.mayfly;
        abilities.instabuild = this == CREATIVE;
        abilities.flying = this == SPECTATOR || this == CREATIVE && abilities.flying;
        abilities.mayBuild = this == SURVIVAL || this == CREATIVE;
    }
}
