/*
 * Drives StaffCharactersMod end to end through its commands and the NeoForge player events, then
 * checks the player state after each character swap. The mod is built once, and its dispatcher is
 * taken from the RegisterCommandsEvent it handles, so all tests share one command tree and the
 * listeners it put on the global bus. Each test instance still gets a fresh server, Nether level,
 * player Steve and output buffer. Commands run as a level-4 operator or as the console, and
 * replies are read back from captured standard output, prefixed with the receiving name in
 * brackets. The mod's store is the "StaffCharacters" compound in a player's persistent data,
 * holding "Player" and "Staff" profiles, which several tests read or plant directly.
 */
package com.telmetec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.daqem.jobsplus.player.JobsPlusServerPlayer;
import com.daqem.jobsplus.player.job.Job;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import harmonised.pmmo.storage.Experience;
import harmonised.pmmo.storage.PmmoSavedData;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StaffCharactersModTest {
    private static CommandDispatcher<CommandSourceStack> dispatcher;
    /**
     * Kept so restoreOutput can put back the console stream that the constructor replaced.
     */
    private static final PrintStream STANDARD_OUT = System.out;

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final MinecraftServer server = new MinecraftServer();
    /**
     * Resolved once so dressUp can teleport there and
     * staffOnStoresThePlayerAndStartsABlankCreativeStaff can compare the player's level with it by
     * equality.
     */
    private final ServerLevel nether = server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse("the_nether")));
    /**
     * Field initializers run in textual order, so server already exists when join registers Steve
     * in its player map.
     */
    private final ServerPlayer steve = join("Steve");

    @BeforeAll
    static void loadMod() {
        // A fresh bus is passed in as the mod bus, while the command and player listeners
        // exercised here are reached through NeoForge.EVENT_BUS.
        new StaffCharactersMod(BusBuilder.builder().build());
        // post returns the event it was given, so once the mod's listener has registered its
        // commands, getDispatcher hands back that filled tree.
        dispatcher = NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(new CommandDispatcher<>())).getDispatcher();
    }

    StaffCharactersModTest() {
        // Output is redirected before any test body runs. The stream encodes in UTF-8, matching
        // the decoding in output(), so accented replies such as "activé" compare exactly.
        // Auto-flush puts each printed line in the buffer at once.
        System.setOut(new PrintStream(output, true, StandardCharsets.UTF_8));
    }

    @AfterEach
    void restoreOutput() {
        // Puts back the real stream so nothing printed after this test lands in a buffer no one
        // reads.
        System.setOut(STANDARD_OUT);
    }

    @Test
    void loadingTheModRegistersBothCommands() throws CommandSyntaxException {
        // Status changes nothing, so it proves that both roots, staff and personnage, were
        // registered; a successful command returns 1.
        assertEquals(1, run(op(steve), "staff status"));
        assertEquals(1, run(op(steve), "personnage status"));
    }

    @Test
    void staffOnStoresThePlayerAndStartsABlankCreativeStaff() throws CommandSyntaxException {
        dressUp(steve);
        assertEquals(1, run(op(steve), "staff on"));

        // A new staff profile is blank apart from position. Inventory, ender chest, effects, food,
        // XP, health and statistics are reset and the mode is creative. The player still stays
        // where dressUp put them, at X 10.5 in the Nether.
        assertTrue(steve.isCreative());
        assertNull(steve.getInventory().getItem(3));
        assertNull(steve.getEnderChestInventory().getItem(5));
        assertTrue(steve.getActiveEffects().isEmpty());
        assertEquals(20, steve.getFoodData().getFoodLevel());
        assertEquals(0, steve.experienceLevel);
        assertEquals(20.0F, steve.getHealth());
        assertEquals(nether, steve.level());
        assertEquals(10.5, steve.getX());
        assertTrue(steve.getStats().stats.isEmpty());
        assertTrue(output().contains("[Steve] Personnage staff activé pour Steve."));
    }

    @Test
    void staffOffBringsThePlayerCharacterBack() throws CommandSyntaxException {
        dressUp(steve);
        // Snapshot of the whole character before the swap; the edits made while staff (bedrock in
        // slot 3, a move to the overworld) must not show in it afterwards.
        String player = describe(steve);
        // personnage staff and personnage joueur are the same switches as staff on and staff off.
        run(op(steve), "personnage staff");
        steve.getInventory().setItem(3, new ItemStack("minecraft:bedrock", 1));
        steve.teleportTo(server.overworld(), 0.0, 64.0, 0.0, 0.0F, 0.0F);

        assertEquals(1, run(op(steve), "personnage joueur"));
        assertEquals(player, describe(steve));
        assertEquals(GameType.SURVIVAL, steve.getGameMode());
    }

    @Test
    void statusTellsTheActiveCharacterAndWhetherAStaffProfileExists() throws CommandSyntaxException {
        // Before any switch no staff profile exists ("non"); after staff on it exists, and either
        // root reports it ("oui").
        run(op(steve), "staff status");
        assertTrue(output().contains("Personnage actif de Steve : joueur (profil staff créé : non)."));
        run(op(steve), "staff on");
        run(op(steve), "personnage status");
        assertTrue(output().contains("Personnage actif de Steve : staff (profil staff créé : oui)."));
    }

    @Test
    void namedFormsActOnAnotherPlayerAndTellBoth() throws CommandSyntaxException {
        // join puts Alex in server.players, which is where a named form looks up its target.
        ServerPlayer alex = join("Alex");
        // Named forms work from the console, since the target is given by name rather than taken
        // from the source.
        assertEquals(1, run(console(), "staff Alex on"));
        assertTrue(alex.isCreative());
        run(op(steve), "staff Alex off");
        assertEquals(GameType.SURVIVAL, alex.getGameMode());
        run(console(), "personnage Alex staff");
        assertTrue(alex.isCreative());
        assertEquals(1, run(op(steve), "personnage Alex joueur"));
        assertEquals(GameType.SURVIVAL, alex.getGameMode());
        run(console(), "personnage Alex status");
        // Bob never joined, so the lookup fails inside the command: it returns 0 and reports
        // "Joueur introuvable" instead of throwing a syntax error.
        assertEquals(0, run(console(), "staff Bob status"));

        String output = output();
        // Each switch is reported to both sides: the target sees its own bracketed line, and the
        // caller (Console or Steve) sees one naming the target.
        assertTrue(output.contains("[Alex] Personnage staff activé pour Alex."));
        assertTrue(output.contains("[Console] Personnage staff activé pour Alex."));
        assertTrue(output.contains("[Steve] Personnage joueur activé pour Alex."));
        assertTrue(output.contains("[Console] Personnage actif de Alex : joueur (profil staff créé : oui)."));
        assertTrue(output.contains("[Console] Joueur introuvable."));
    }

    @Test
    void refusalsAndFailuresChangeNothing() throws CommandSyntaxException {
        // Level 2 does not meet the commands' requirement, so the dispatcher finds no node to
        // follow and throws instead of returning 0.
        assertThrows(CommandSyntaxException.class, () -> run(new CommandSourceStack("Steve", steve, 2, server), "staff on"));
        // The console has no player entity, so the unnamed form refuses and returns 0.
        assertEquals(0, run(console(), "staff on"));
        assertTrue(output().contains("[Console] Cette forme de commande doit être exécutée par un joueur."));

        // With no staff profile active, staff off still succeeds. The player character stays
        // active and the game mode is set back, here from creative to survival.
        steve.setGameMode(GameType.CREATIVE);
        assertEquals(1, run(op(steve), "staff off"));
        assertEquals(GameType.SURVIVAL, steve.getGameMode());
        assertTrue(output().contains("Le personnage joueur est déjà actif ; mode de jeu réappliqué."));

        // A staff profile whose Dimension is not a valid location makes the switch fail, so the
        // command returns 0 and reports the failure.
        CompoundTag broken = new CompoundTag();
        broken.putString("Dimension", "Pas une dimension");
        broken.putDouble("X", 0.0);
        broken.putDouble("Y", 0.0);
        broken.putDouble("Z", 0.0);
        plantStaffProfile(broken);
        assertEquals(0, run(op(steve), "staff on"));
        assertTrue(output().contains("Le changement de personnage a échoué."));
    }

    @Test
    void playerFilesCarryTheStoreAcrossSessions(@TempDir Path folder) throws CommandSyntaxException {
        dressUp(steve);
        String player = describe(steve);
        run(op(steve), "staff on");
        // SaveToFile writes the store next to the player files, named after the UUID with the
        // .staffcharacters.dat suffix.
        NeoForge.EVENT_BUS.post(new PlayerEvent.SaveToFile(steve, folder.toFile(), steve.getUUID().toString()));
        assertTrue(Files.exists(folder.resolve(steve.getUUID() + ".staffcharacters.dat")));

        // join derives the UUID from the name, so this second Steve has the same UUID and reads
        // the file just written.
        ServerPlayer back = join("Steve");
        NeoForge.EVENT_BUS.post(new PlayerEvent.LoadFromFile(back, folder.toFile(), back.getUUID().toString()));
        assertEquals(store(steve), store(back));
        run(op(back), "staff off");
        // The reloaded Player profile alone is enough to rebuild the character that dressUp made.
        assertEquals(player, describe(back));
    }

    @Test
    void missingOrUnreadablePlayerFilesLeaveTheStoreAlone(@TempDir Path folder) throws Exception {
        run(op(steve), "staff on");
        // copy is needed because store returns the live compound; comparing that compound with
        // itself would always pass.
        CompoundTag before = store(steve).copy();
        // The temporary folder is still empty here, so there is no file to load.
        NeoForge.EVENT_BUS.post(new PlayerEvent.LoadFromFile(steve, folder.toFile(), steve.getUUID().toString()));
        assertEquals(before, store(steve));

        // A file whose content is not NBT must be ignored in the same way.
        Files.writeString(folder.resolve(steve.getUUID() + ".staffcharacters.dat"), "pas du NBT");
        NeoForge.EVENT_BUS.post(new PlayerEvent.LoadFromFile(steve, folder.toFile(), steve.getUUID().toString()));
        assertEquals(before, store(steve));
    }

    @Test
    void logoutSnapshotsTheActiveCharacter() throws CommandSyntaxException {
        run(op(steve), "staff on");
        steve.getInventory().setItem(0, new ItemStack("minecraft:bedrock", 1));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(steve));
        // Logging out writes the active character, staff here, into its profile. 10 is the NBT
        // type id of compound tags, and the bedrock is the only item in the blank staff inventory,
        // so it is entry 0.
        assertEquals("minecraft:bedrock", store(steve).getCompound("Staff").getList("Inventory", 10).getCompound(0).getString("id"));
    }

    @Test
    void cloneCopiesTheStoreToTheNewPlayer() throws CommandSyntaxException {
        run(op(steve), "staff on");
        ServerPlayer respawned = join("Steve");
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(respawned, steve));
        // Rules out the case where both stores are empty compounds and are equal trivially.
        assertNotEquals(new CompoundTag(), store(respawned));
        assertEquals(store(steve), store(respawned));
    }

    @Test
    void storedValuesAreReadWithinTheirRules() throws CommandSyntaxException {
        // The mode in force at the switch is saved into the Player profile, so adventure must be
        // read back from there.
        steve.setGameMode(GameType.ADVENTURE);
        steve.getStats().stats.put("minecraft:jump", 5);
        // Each value breaks a rule: slot 12 is past the hotbar, 50 health and 1000 air are above
        // their maximums, the mode name is unknown, and Stats is a string instead of a compound.
        CompoundTag staff = new CompoundTag();
        staff.putInt("Selected", 12);
        staff.putFloat("Health", 50.0F);
        staff.putInt("Air", 1000);
        staff.putString("GameMode", "inconnu");
        staff.putString("Stats", "{}");
        plantStaffProfile(staff);

        assertEquals(1, run(op(steve), "staff on"));
        assertEquals("adventure", store(steve).getCompound("Player").getString("GameMode"));
        // Worked results: slot 12 comes out as 8, health 50 as 20, air 1000 as 300, the unknown
        // mode falls back to creative, and the mistyped stats load as none.
        assertEquals(8, steve.getInventory().selected);
        assertEquals(20.0F, steve.getHealth());
        assertEquals(300, steve.getAirSupply());
        assertTrue(steve.isCreative());
        assertTrue(steve.getStats().stats.isEmpty());
    }

    @Test
    void jobsPlusJobsAndCoinsFollowTheCharacter() throws CommandSyntaxException {
        // Jobs+ data is only reachable on a JobsPlusServerPlayer, so Alex is built directly rather
        // than through join.
        JobsPlusServerPlayer alex = new JobsPlusServerPlayer(server, new GameProfile(UUID.randomUUID(), "Alex"));
        List<Job> jobs = List.of(new Job("mineur", 3, 120L), new Job("fermier", 1, 15L));
        // Each job is placed where Jobs+ keeps it: in the job list, among the active action
        // holders and among the jobs sent to the client.
        for (Job job : jobs) {
            alex.jobsplus$getJobs().add(job);
            alex.jobsplus$updateActionHolders(job);
            alex.jobsplus$updateJobOnClient(job);
        }
        alex.jobsplus$setCoins(42.5);

        run(op(alex), "staff on");
        assertTrue(alex.jobsplus$getJobs().isEmpty());
        assertTrue(alex.activeActionHolders.isEmpty());
        assertTrue(alex.jobsOnClient.isEmpty());
        assertEquals(0.0, alex.jobsplus$getCoins());

        run(op(alex), "staff off");
        // Jobs must come back in their original order; holders and client jobs are compared as
        // sets.
        assertEquals(jobs, alex.jobsplus$getJobs());
        assertEquals(Set.copyOf(jobs), alex.activeActionHolders);
        assertEquals(Set.copyOf(jobs), alex.jobsOnClient);
        assertEquals(42.5, alex.jobsplus$getCoins());
    }

    @Test
    void pmmoSkillsFollowTheCharacter() throws CommandSyntaxException {
        // PMMO keeps skills in saved data of the overworld under the name "pmmo", keyed by player
        // UUID.
        PmmoSavedData pmmo = server.overworld().getDataStorage().computeIfAbsent(PmmoSavedData.dataFactory(), "pmmo");
        Experience mining = new Experience(150L);
        mining.setLevel(2L);
        // Mining has 150 xp at level 2 and farming has 40 xp; the map is wrapped in a HashMap
        // because a Map.of map cannot be modified.
        pmmo.xp.put(steve.getUUID(), new HashMap<>(Map.of("mining", mining, "farming", new Experience(40L))));

        run(op(steve), "staff on");
        assertTrue(pmmo.xp.get(steve.getUUID()).isEmpty());
        // The emptied skills must mark the saved data dirty so that it is written again.
        assertTrue(pmmo.isDirty());

        run(op(steve), "staff off");
        Map<String, Experience> skills = pmmo.xp.get(steve.getUUID());
        assertEquals(150L, skills.get("mining").getXp());
        assertEquals(2L, skills.get("mining").getLevel().getLevel());
        assertEquals(40L, skills.get("farming").getXp());
        String output = output();
        // lastIndexOf finds the reset sent on staff off, the latest one. Both skill updates must
        // come after it, so the client is cleared before the restored skills arrive.
        int reset = output.lastIndexOf("[Steve] (client PMMO) CP_ResetXP[]");
        assertTrue(reset >= 0 && reset < output.indexOf("CP_UpdateExperience[skill=mining, experience=150 xp, niveau 2", reset));
        assertTrue(reset < output.indexOf("CP_UpdateExperience[skill=farming, experience=40 xp", reset));
    }

    /**
     * The UUID depends only on the name, so joining the same name twice gives the same UUID. The
     * map entry is replaced, which is how the later Steve of the file and clone tests takes over.
     */
    private ServerPlayer join(String name) {
        ServerPlayer player = new ServerPlayer(server, new GameProfile(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name));
        server.players.put(name, player);
        return player;
    }

    /**
     * Sets a non-default value in each part of the state that describe covers, so a swap that
     * loses any part shows up in the comparison. Slot 3 is selected and holds the diamonds.
     */
    private void dressUp(ServerPlayer player) {
        player.getInventory().setItem(3, new ItemStack("minecraft:diamond", 3));
        player.getInventory().selected = 3;
        player.getEnderChestInventory().setItem(5, new ItemStack("minecraft:emerald", 9));
        player.addEffect(new MobEffectInstance("minecraft:speed", 600, 1));
        player.getFoodData().setFoodLevel(6);
        player.experienceLevel = 7;
        player.experienceProgress = 0.5F;
        player.totalExperience = 120;
        player.setHealth(12.0F);
        player.setAbsorptionAmount(4.0F);
        player.setAirSupply(100);
        player.setRemainingFireTicks(40);
        player.teleportTo(nether, 10.5, 70.0, -3.5, 90.0F, 15.0F);
        player.getStats().stats.put("minecraft:jump", 5);
        player.getPersistentData().putInt("quete", 2);
    }

    /**
     * Everything a character owns is folded into one string, so a single assertEquals compares it
     * and shows a readable difference.
     */
    private static String describe(ServerPlayer player) {
        // The store is removed from a copy, because it changes on every swap and is not part of
        // the character itself.
        CompoundTag persistent = player.getPersistentData().copy();
        persistent.remove("StaffCharacters");
        CompoundTag food = new CompoundTag();
        player.getFoodData().addAdditionalSaveData(food);
        CompoundTag abilities = new CompoundTag();
        player.getAbilities().addSaveData(abilities);
        return List.of(player.getInventory().save(new ListTag()), player.getInventory().selected,
                player.getEnderChestInventory().createTag(player.registryAccess()), player.getActiveEffects(), food,
                player.experienceLevel, player.experienceProgress, player.totalExperience, player.getHealth(),
                player.getAbsorptionAmount(), player.getAirSupply(), player.getRemainingFireTicks(), player.level().dimension(),
                player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot(), abilities,
                player.getStats().stats, persistent).toString();
    }

    /**
     * Replaces Steve's whole store with one holding only a Staff profile, so the next staff on
     * reads these values as a saved profile.
     */
    private void plantStaffProfile(CompoundTag staff) {
        CompoundTag store = new CompoundTag();
        store.put("Staff", staff);
        steve.getPersistentData().put("StaffCharacters", store);
    }

    private static CompoundTag store(ServerPlayer player) {
        // Returns the live compound, not a copy; a player with no store yields an empty compound,
        // as CompoundTag.getCompound does for a missing key.
        return player.getPersistentData().getCompound("StaffCharacters");
    }

    private CommandSourceStack op(ServerPlayer player) {
        // Level 4 with the player's own name, so replies appear under that name.
        return new CommandSourceStack(player.getGameProfile().getName(), player, 4, server);
    }

    private CommandSourceStack console() {
        // No entity, so forms that act on the caller are refused.
        return new CommandSourceStack("Console", null, 4, server);
    }

    private static int run(CommandSourceStack source, String command) throws CommandSyntaxException {
        // Returns the command's own result (1 or 0); a command that cannot be parsed throws
        // instead.
        return dispatcher.execute(command, source);
    }

    private String output() {
        // Holds everything printed since this instance was built, so the assertions use contains
        // rather than exact lines.
        return output.toString(StandardCharsets.UTF_8);
    }
}
