// Plays the NeoForge server's part: loads the mod and runs players' actions and commands read from standard input.
package example;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.daqem.jobsplus.player.JobsPlusServerPlayer;
import com.daqem.jobsplus.player.job.Job;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.telmetec.StaffCharactersMod;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import harmonised.pmmo.storage.Experience;
import harmonised.pmmo.storage.PmmoSavedData;

public class ExampleServer {
    private final MinecraftServer server = new MinecraftServer();
    private final Map<String, Integer> permissionLevels = new HashMap<>();
    private final File playerData;
    private final CommandDispatcher<CommandSourceStack> dispatcher;

    private ExampleServer(File playerData) {
        this.playerData = playerData;
        new StaffCharactersMod(BusBuilder.builder().build());
        dispatcher = NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(new CommandDispatcher<>())).getDispatcher();
    }

    public static void main(String[] args) throws IOException {
        ExampleServer example = new ExampleServer(new File(args.length > 0 ? args[0] : "run", "playerdata"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.isBlank()) {
                try {
                    example.handle(line.trim());
                } catch (RuntimeException e) {
                    System.out.println("Ligne refusée (" + line.trim() + ") : " + e.getMessage());
                }
            }
        }
        for (ServerPlayer player : example.server.players.values()) {
            example.saveToFile(player);
        }
    }

    private void handle(String line) {
        if (line.startsWith("/")) {
            execute(new CommandSourceStack("Console", null, 4, server), line.substring(1));
            return;
        }
        String[] words = line.split("\\s+");
        if (words.length > 1 && words[1].startsWith("/")) {
            CommandSourceStack source = new CommandSourceStack(words[0], player(words[0]), permissionLevels.get(words[0]), server);
            execute(source, line.substring(line.indexOf('/') + 1));
            return;
        }
        if (words[0].equals("join")) {
            join(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 0);
            return;
        }
        JobsPlusServerPlayer player = player(words[1]);
        switch (words[0]) {
            case "quit" -> {
                NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
                saveToFile(player);
                server.players.remove(words[1]);
            }
            case "respawn" -> {
                ServerPlayer respawned = new JobsPlusServerPlayer(server, player.getGameProfile());
                // Only Clone is posted, with no death flag; NeoForge's Clone takes one, and a
                // NeoForge respawn also posts PlayerRespawnEvent.
                NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(respawned, player));
                server.players.put(words[1], respawned);
            }
            case "give" -> player.getInventory().add(new ItemStack(ResourceLocation.parse(words[2]).toString(), words.length > 3 ? Integer.parseInt(words[3]) : 1));
            case "tp" -> {
                ServerLevel level = words.length > 5 ? server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(words[5]))) : (ServerLevel) player.level();
                if (level == null) {
                    throw new IllegalArgumentException("dimension inconnue");
                }
                player.teleportTo(level, Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]), player.getYRot(), player.getXRot());
            }
            case "xp" -> player.experienceLevel += Integer.parseInt(words[2]);
            case "job" -> {
                Job job = new Job(words[2], Integer.parseInt(words[3]), 0L);
                player.jobsplus$getJobs().add(job);
                player.jobsplus$updateActionHolders(job);
                player.jobsplus$updateJobOnClient(job);
            }
            case "coins" -> player.jobsplus$setCoins(Double.parseDouble(words[2]));
            case "skill" -> pmmo().xp.computeIfAbsent(player.getUUID(), id -> new HashMap<>()).put(words[2], new Experience(Long.parseLong(words[3])));
            case "show" -> show(player);
            default -> throw new IllegalArgumentException("action inconnue");
        }
    }

    private JobsPlusServerPlayer player(String name) {
        if (!(server.players.get(name) instanceof JobsPlusServerPlayer player)) {
            throw new IllegalArgumentException(name + " n'est pas en ligne");
        }
        return player;
    }

    private void join(String name, int permissionLevel) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new JobsPlusServerPlayer(server, new GameProfile(id, name));
        permissionLevels.put(name, permissionLevel);
        server.players.put(name, player);
        // Only LoadFromFile is posted; a NeoForge server also posts PlayerLoggedInEvent once the
        // player has joined.
        NeoForge.EVENT_BUS.post(new PlayerEvent.LoadFromFile(player, playerData, id.toString()));
        System.out.println(name + " a rejoint la partie.");
    }

    private void saveToFile(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.SaveToFile(player, playerData, player.getUUID().toString()));
    }

    private void execute(CommandSourceStack source, String command) {
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
    }

    private PmmoSavedData pmmo() {
        return server.overworld().getDataStorage().computeIfAbsent(PmmoSavedData.dataFactory(), "pmmo");
    }

    private void show(JobsPlusServerPlayer player) {
        System.out.println(player.getGameProfile().getName() + " : mode " + player.getGameMode().getName()
                + ", " + player.level().dimension().location() + " " + player.getX() + " " + player.getY() + " " + player.getZ()
                + ", santé " + player.getHealth() + ", niveau " + player.experienceLevel
                + ", emplacement choisi " + player.getInventory().selected);
        System.out.println("  inventaire : " + items(player.getInventory()));
        System.out.println("  coffre de l'End : " + items(player.getEnderChestInventory()));
        System.out.println("  effets : " + player.getActiveEffects());
        System.out.println("  métiers Jobs+ : " + player.jobsplus$getJobs() + ", pièces " + player.jobsplus$getCoins());
        System.out.println("  compétences PMMO : " + pmmo().xp.getOrDefault(player.getUUID(), Map.of()));
    }

    private static List<String> items(SimpleContainer container) {
        List<String> items = new ArrayList<>();
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            ItemStack stack = container.getItem(slot);
            if (stack != null) {
                items.add(slot + ": " + stack.id() + " x" + stack.count());
            }
        }
        return items;
    }
}
