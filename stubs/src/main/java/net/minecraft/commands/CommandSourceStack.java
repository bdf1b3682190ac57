// Stand-in for Minecraft's CommandSourceStack.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class CommandSourceStack {
    private final String name;
    private final Player entity;
    private final int permissionLevel;
    private final MinecraftServer server;

    public CommandSourceStack(String name, Player entity, int permissionLevel, MinecraftServer server) {
        this.name = name;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
        this.server = server;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public Player getEntity() {
        return entity;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /**
     * Prints to standard output and ignores broadcastToAdmins, unlike Minecraft, which messages
     * the source and may notify operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        System.out.println("[" + name + "] " + message.get().getString());
    }

    public void sendFailure(Component message) {
        System.out.println("[" + name + "] " + message.getString());
    }
}
