/*
 * Entry point of the mod. It puts this instance on the NeoForge game bus and forwards player file
 * load and save, logout and clone events to CharacterProfileManager. It registers two command
 * trees with the same shape, /staff and /personnage, for operators at permission level 4. Both
 * switch a player between STAFF and PLAYER modes or report their status, either for the sender or
 * for a named target. Each command handler returns 0 on failure and otherwise the result from the
 * manager.
 */
package com.telmetec;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@Mod(StaffCharactersMod.MOD_ID)
public final class StaffCharactersMod {
    public static final String MOD_ID = "staffcharacters";

    public StaffCharactersMod(IEventBus modEventBus) {
        NeoForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void registerCommands(RegisterCommandsEvent event) {
        registerStaffCommand(event.getDispatcher());
        registerCharacterCommand(event.getDispatcher());
    }

    @SubscribeEvent
    public void onLoadFromFile(PlayerEvent.LoadFromFile event) {
        // Only server-side players are handled; any other Player instance is ignored.
        if (event.getEntity() instanceof ServerPlayer player) {
            // The path comes from the event's player file with the manager's suffix, so the
            // profile file sits next to the player's own data file.
            CharacterProfileManager.loadFromFile(player, event.getPlayerFile(CharacterProfileManager.FILE_SUFFIX).toPath());
        }
    }

    @SubscribeEvent
    public void onSaveToFile(PlayerEvent.SaveToFile event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            CharacterProfileManager.saveToFile(player, event.getPlayerFile(CharacterProfileManager.FILE_SUFFIX).toPath());
        }
    }

    @SubscribeEvent
    public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // The active profile is saved on logout, separately from the save-to-file event.
            CharacterProfileManager.saveCurrentProfile(player);
        }
    }

    @SubscribeEvent
    public void onPlayerClone(PlayerEvent.Clone event) {
        // The whole event is passed on, since it carries both the old and the new player object.
        CharacterProfileManager.copyProfileDataOnClone(event);
    }

    private static void registerStaffCommand(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The top-level literals act on the sender. The "joueur" argument branch takes a player
        // selector and repeats on, off and status for that target.
        dispatcher.register(Commands.literal("staff")
                .requires(stack -> stack.hasPermission(4))
                .then(Commands.literal("on")
                        .executes(context -> switchSelf(context, CharacterProfileManager.Mode.STAFF)))
                .then(Commands.literal("off")
                        .executes(context -> switchSelf(context, CharacterProfileManager.Mode.PLAYER)))
                .then(Commands.literal("status")
                        .executes(StaffCharactersMod::statusSelf))
                .then(Commands.argument("joueur", EntityArgument.player())
                        .then(Commands.literal("on")
                                .executes(context -> switchTarget(context, CharacterProfileManager.Mode.STAFF)))
                        .then(Commands.literal("off")
                                .executes(context -> switchTarget(context, CharacterProfileManager.Mode.PLAYER)))
                        .then(Commands.literal("status")
                                .executes(StaffCharactersMod::statusTarget))));
    }

    private static void registerCharacterCommand(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Some literals here, such as staff and joueur, are siblings of the "joueur" argument.
        // Brigadier picks a matching literal before the argument, so /personnage joueur switches
        // the sender and does not target a player of that name.
        dispatcher.register(Commands.literal("personnage")
                .requires(stack -> stack.hasPermission(4))
                .then(Commands.literal("staff")
                        .executes(context -> switchSelf(context, CharacterProfileManager.Mode.STAFF)))
                .then(Commands.literal("joueur")
                        .executes(context -> switchSelf(context, CharacterProfileManager.Mode.PLAYER)))
                .then(Commands.literal("status")
                        .executes(StaffCharactersMod::statusSelf))
                .then(Commands.argument("joueur", EntityArgument.player())
                        .then(Commands.literal("staff")
                                .executes(context -> switchTarget(context, CharacterProfileManager.Mode.STAFF)))
                        .then(Commands.literal("joueur")
                                .executes(context -> switchTarget(context, CharacterProfileManager.Mode.PLAYER)))
                        .then(Commands.literal("status")
                                .executes(StaffCharactersMod::statusTarget))));
    }

    /**
     * Returns 0 when the source is not a player, because getSelf has already sent the error.
     */
    private static int switchSelf(CommandContext<CommandSourceStack> context, CharacterProfileManager.Mode mode) {
        ServerPlayer player = getSelf(context.getSource());
        if (player == null) {
            return 0;
        }
        return CharacterProfileManager.switchTo(player, mode, context.getSource());
    }

    private static int switchTarget(CommandContext<CommandSourceStack> context, CharacterProfileManager.Mode mode) {
        ServerPlayer target;
        try {
            // getPlayer throws when the selector does not resolve to exactly one online player;
            // every exception here becomes the same failure message and result 0.
            target = EntityArgument.getPlayer(context, "joueur");
        } catch (Exception e) {
            context.getSource().sendFailure(Component.literal("Joueur introuvable."));
            return 0;
        }
        return CharacterProfileManager.switchTo(target, mode, context.getSource());
    }

    private static int statusSelf(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = getSelf(context.getSource());
        if (player == null) {
            return 0;
        }
        return CharacterProfileManager.sendStatus(player, context.getSource());
    }

    private static int statusTarget(CommandContext<CommandSourceStack> context) {
        ServerPlayer target;
        try {
            // Resolved the same way as in switchTarget, with the same failure message.
            target = EntityArgument.getPlayer(context, "joueur");
        } catch (Exception e) {
            context.getSource().sendFailure(Component.literal("Joueur introuvable."));
            return 0;
        }
        return CharacterProfileManager.sendStatus(target, context.getSource());
    }

    /**
     * Console and command-block sources have no player entity, so they get a message that points
     * them to the target form of the command.
     */
    private static ServerPlayer getSelf(CommandSourceStack source) {
        if (source.getEntity() instanceof ServerPlayer player) {
            return player;
        }
        source.sendFailure(Component.literal("Cette forme de commande doit être exécutée par un joueur. Depuis la console, indique une cible : /staff <joueur> on|off."));
        return null;
    }
}
