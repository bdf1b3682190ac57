// Stand-in for Minecraft's ServerPlayer.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private final ServerStatsCounter stats = new ServerStatsCounter();
    private GameType gameMode = GameType.SURVIVAL;

    public ServerPlayer(MinecraftServer server, GameProfile profile) {
        super(server.overworld(), profile);
        this.server = server;
    }

    public void setGameMode(GameType gameMode) {
        this.gameMode = gameMode;
        gameMode.updatePlayerAbilities(getAbilities());
    }

    public GameType getGameMode() {
        return gameMode;
    }

    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    public ServerStatsCounter getStats() {
        return stats;
    }

    /**
     * Only changes the stored level, position and rotation, while Minecraft also moves the player
     * between levels and updates the client.
     */
    public void teleportTo(ServerLevel targetLevel, double x, double y, double z, float yaw, float pitch) {
        level = targetLevel;
        teleportTo(x, y, z);
        setYRot(yaw);
        setXRot(pitch);
    }

    public void sendSystemMessage(Component message) {
        System.out.println("[" + getGameProfile().getName() + "] " + message.getString());
    }
}
