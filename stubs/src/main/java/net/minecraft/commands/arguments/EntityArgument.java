// Stand-in for Minecraft's EntityArgument.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<String> {
    public static EntityArgument player() {
        return new EntityArgument();
    }

    /**
     * Looks the argument up by exact player name, unlike Minecraft, which resolves an entity
     * selector.
     */
    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getServer().players.get(context.getArgument(name, String.class));
        if (player == null) {
            throw new CommandSyntaxException("Aucun joueur n'a été trouvé");
        }
        return player;
    }

    @Override
    public String parse(String word) {
        return word;
    }
}
