// Stand-in for NeoForge's PlayerEvent and its nested player events.
package net.neoforged.neoforge.event.entity.player;

import java.io.File;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

public abstract class PlayerEvent extends Event {
    private final Player player;

    protected PlayerEvent(Player player) {
        this.player = player;
    }

    public Player getEntity() {
        return player;
    }

    public abstract static class PlayerFileEvent extends PlayerEvent {
        private final File playerDirectory;
        private final String playerUUID;

        protected PlayerFileEvent(Player player, File playerDirectory, String playerUUID) {
            super(player);
            this.playerDirectory = playerDirectory;
            this.playerUUID = playerUUID;
        }

        public File getPlayerFile(String suffix) {
            return new File(playerDirectory, playerUUID + "." + suffix);
        }
    }

    public static class LoadFromFile extends PlayerFileEvent {
        public LoadFromFile(Player player, File playerDirectory, String playerUUID) {
            super(player, playerDirectory, playerUUID);
        }
    }

    public static class SaveToFile extends PlayerFileEvent {
        public SaveToFile(Player player, File playerDirectory, String playerUUID) {
            super(player, playerDirectory, playerUUID);
        }
    }

    public static class PlayerLoggedOutEvent extends PlayerEvent {
        public PlayerLoggedOutEvent(Player player) {
            super(player);
        }
    }

    /**
     * Lacks the death flag that NeoForge's Clone event carries.
     */
    public static class Clone extends PlayerEvent {
        private final Player original;

        public Clone(Player player, Player original) {
            super(player);
            this.original = original;
        }

        public Player getOriginal() {
            return original;
        }
    }
}
