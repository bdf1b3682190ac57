/*
 * Keeps two separate saved states, "player" and "staff", for each ServerPlayer inside its
 * persistent NBT data and swaps between them on command. switchTo snapshots the live state with
 * saveProfile into the slot of the active mode, builds a blank profile with
 * createFirstStaffProfile when the target slot is missing or empty, applies the target with
 * loadProfile, then records the new active key. The whole store lives under one compound in the
 * player's persistent data. Clone events copy that compound to the new entity, and
 * loadFromFile/saveToFile mirror it to a compressed NBT file. loadProfile replaces all persistent
 * data, so restorePersistentDataExtras has to carry the store compound across that replacement.
 */
package com.telmetec;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CharacterProfileManager {
	public static final String FILE_SUFFIX = "staffcharacters.dat";

	private static final Logger LOGGER = LoggerFactory.getLogger("StaffCharacters");
	/**
	 * Name of the store compound in persistent data and also the top-level key of the disk file;
	 * it holds the Active string plus one profile compound per Mode key.
	 */
	private static final String ROOT_KEY = "StaffCharacters";
	/**
	 * Holds the nbtKey of the active mode; if it is absent or holds anything other than "Staff",
	 * the active mode reads as PLAYER.
	 */
	private static final String ACTIVE_KEY = "Active";
	private static final String PLAYER_KEY = "Player";
	private static final String STAFF_KEY = "Staff";
	private static final String INVENTORY_KEY = "Inventory";
	private static final String ENDER_CHEST_KEY = "EnderChest";
	private static final String EFFECTS_KEY = "Effects";
	private static final String FOOD_KEY = "Food";
	private static final String STATS_KEY = "Stats";
	private static final String PERSISTENT_DATA_KEY = "PersistentData";
	private static final String ABILITIES_KEY = "Abilities";
	private static final String DIMENSION_KEY = "Dimension";
	private static final String GAME_MODE_KEY = "GameMode";
	private static final String SELECTED_KEY = "Selected";
	private static final String HEALTH_KEY = "Health";
	private static final String ABSORPTION_KEY = "Absorption";
	private static final String AIR_KEY = "Air";
	private static final String FIRE_TICKS_KEY = "FireTicks";
	private static final String EXPERIENCE_LEVEL_KEY = "ExperienceLevel";
	private static final String EXPERIENCE_PROGRESS_KEY = "ExperienceProgress";
	private static final String TOTAL_EXPERIENCE_KEY = "TotalExperience";
	private static final String X_KEY = "X";
	private static final String Y_KEY = "Y";
	private static final String Z_KEY = "Z";
	private static final String YAW_KEY = "Yaw";
	private static final String PITCH_KEY = "Pitch";

	private CharacterProfileManager() {
	}

	/**
	 * Returns 1 on success, including when the mode is already active, and 0 when any exception is
	 * thrown, so the value can serve directly as a command result.
	 */
	public static int switchTo(ServerPlayer player, Mode mode, CommandSourceStack source) {
		Mode current = getActiveMode(player);
		if (current == mode) {
			// When the mode is already active, nothing is saved or loaded; only the forced game
			// type is reapplied and pushed to the client.
			player.setGameMode(mode == Mode.STAFF ? GameType.CREATIVE : GameType.SURVIVAL);
			player.onUpdateAbilities();
			source.sendSuccess(() -> Component.literal("Le personnage " + mode.displayName + " est déjà actif ; mode de jeu réappliqué."), false);
			return 1;
		}

		try {
			CompoundTag root = getRoot(player);
			CompoundTag state = new CompoundTag();
			// The live state is written into the current slot before anything is loaded, because
			// loadProfile clears the inventory, ender chest and effects that this snapshot
			// preserves.
			saveProfile(player, state);
			root.put(current.nbtKey, state);

			// hasProfile also treats an empty compound as missing, so an empty slot gets a fresh
			// blank profile as well.
			if (!hasProfile(root, mode)) {
				root.put(mode.nbtKey, createFirstStaffProfile(player));
			}

			// loadProfile replaces the store compound with a copy (see
			// restorePersistentDataExtras), so the local root no longer belongs to the player
			// afterwards and Active is written through a fresh getRoot call below.
			loadProfile(player, root.getCompound(mode.nbtKey));
			// Runs after loadProfile and overrides the saved game mode it applied: staff always
			// ends up creative and player always ends up survival, e.g. a staff profile saved in
			// spectator comes back creative.
			player.setGameMode(mode == Mode.STAFF ? GameType.CREATIVE : GameType.SURVIVAL);
			player.onUpdateAbilities();
			getRoot(player).putString(ACTIVE_KEY, mode.nbtKey);

			String message = "Personnage " + mode.displayName + " activé pour " + player.getGameProfile().getName() + ".";
			player.sendSystemMessage(Component.literal(message));
			// The target already got the message directly, so the source only gets it when someone
			// else ran the command; this avoids a duplicate for self-use.
			if (source.getEntity() != player) {
				source.sendSuccess(() -> Component.literal(message), true);
			}
			return 1;
		} catch (Exception exception) {
			LOGGER.error("Impossible de changer le personnage de {}", player.getGameProfile().getName(), exception);
			source.sendFailure(Component.literal("Le changement de personnage a échoué. Consulte la console du serveur."));
			return 0;
		}
	}

	/**
	 * Only reads the store, though getRoot creates an empty store compound if none exists yet.
	 */
	public static int sendStatus(ServerPlayer player, CommandSourceStack source) {
		CompoundTag root = getRoot(player);
		Mode active = getActiveMode(player);
		boolean staffProfileCreated = hasProfile(root, Mode.STAFF);
		source.sendSuccess(() -> Component.literal(
			"Personnage actif de " + player.getGameProfile().getName() + " : "
				+ active.displayName + " (profil staff créé : "
				+ (staffProfileCreated ? "oui" : "non") + ")."
		), false);
		return 1;
	}

	/**
	 * A missing Active key yields an empty string, so a player who never switched counts as
	 * PLAYER.
	 */
	public static Mode getActiveMode(ServerPlayer player) {
		return STAFF_KEY.equals(getRoot(player).getString(ACTIVE_KEY)) ? Mode.STAFF : Mode.PLAYER;
	}

	/**
	 * Writes the live state into the slot of the active mode without loading anything; failures
	 * are logged and not rethrown, so callers cannot detect them.
	 */
	public static void saveCurrentProfile(ServerPlayer player) {
		try {
			CompoundTag root = getRoot(player);
			Mode active = getActiveMode(player);
			CompoundTag state = new CompoundTag();
			saveProfile(player, state);
			root.put(active.nbtKey, state);
			// Records PLAYER as active the first time, matching what getActiveMode already assumes
			// when the key is absent.
			if (!root.contains(ACTIVE_KEY, Tag.TAG_STRING)) {
				root.putString(ACTIVE_KEY, Mode.PLAYER.nbtKey);
			}
		} catch (Exception exception) {
			LOGGER.error("Impossible de sauvegarder le personnage de {}", player.getGameProfile().getName(), exception);
		}
	}

	/**
	 * A missing file, or a file without the store compound, leaves the in-memory store untouched;
	 * otherwise the stored compound is replaced wholesale by a copy of the file's.
	 */
	public static void loadFromFile(ServerPlayer player, Path file) {
		if (!Files.exists(file)) {
			return;
		}
		try {
			CompoundTag disk = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
			if (disk.contains(ROOT_KEY, Tag.TAG_COMPOUND)) {
				persistentData(player).put(ROOT_KEY, disk.getCompound(ROOT_KEY).copy());
			}
		} catch (IOException | RuntimeException exception) {
			LOGGER.error("Impossible de lire le fichier Staff Characters {}", file, exception);
		}
	}

	public static void saveToFile(ServerPlayer player, Path file) {
		try {
			// Snapshots the live state first, so the file holds the current inventory and position
			// rather than those of the last switch.
			saveCurrentProfile(player);
			CompoundTag disk = new CompoundTag();
			disk.put(ROOT_KEY, getRoot(player).copy());
			Files.createDirectories(file.getParent());
			NbtIo.writeCompressed(disk, file);
		} catch (IOException | RuntimeException exception) {
			LOGGER.error("Impossible d'écrire le fichier Staff Characters {}", file, exception);
		}
	}

	/**
	 * Copies the store from the old player entity to its clone so both profiles and the active key
	 * survive the entity being replaced.
	 */
	public static void copyProfileDataOnClone(PlayerEvent.Clone event) {
		CompoundTag oldData = persistentData(event.getOriginal());
		if (oldData.contains(ROOT_KEY, Tag.TAG_COMPOUND)) {
			persistentData(event.getEntity()).put(ROOT_KEY, oldData.getCompound(ROOT_KEY).copy());
		}
	}

	/**
	 * Creates the store lazily; the returned compound is the one held in persistent data, so
	 * callers' writes into it are kept.
	 */
	private static CompoundTag getRoot(ServerPlayer player) {
		CompoundTag persistent = persistentData(player);
		if (!persistent.contains(ROOT_KEY, Tag.TAG_COMPOUND)) {
			persistent.put(ROOT_KEY, new CompoundTag());
		}
		return persistent.getCompound(ROOT_KEY);
	}

	private static boolean hasProfile(CompoundTag root, Mode mode) {
		return root.contains(mode.nbtKey, Tag.TAG_COMPOUND) && !root.getCompound(mode.nbtKey).isEmpty();
	}

	/**
	 * Fills target with everything loadProfile reads back. The same keys are used by
	 * createFirstStaffProfile.
	 */
	private static void saveProfile(ServerPlayer player, CompoundTag target) {
		Inventory inventory = player.getInventory();
		target.put(INVENTORY_KEY, inventory.save(new ListTag()));
		target.putInt(SELECTED_KEY, inventory.selected);

		target.put(ENDER_CHEST_KEY, player.getEnderChestInventory().createTag(player.registryAccess()));

		ListTag effects = new ListTag();
		for (MobEffectInstance effect : player.getActiveEffects()) {
			effects.add(effect.save());
		}
		target.put(EFFECTS_KEY, effects);

		CompoundTag food = new CompoundTag();
		player.getFoodData().addAdditionalSaveData(food);
		target.put(FOOD_KEY, food);

		target.putInt(EXPERIENCE_LEVEL_KEY, player.experienceLevel);
		target.putFloat(EXPERIENCE_PROGRESS_KEY, player.experienceProgress);
		target.putInt(TOTAL_EXPERIENCE_KEY, player.totalExperience);
		target.putFloat(HEALTH_KEY, player.getHealth());
		target.putFloat(ABSORPTION_KEY, player.getAbsorptionAmount());
		target.putInt(AIR_KEY, player.getAirSupply());
		target.putInt(FIRE_TICKS_KEY, player.getRemainingFireTicks());

		target.putDouble(X_KEY, player.getX());
		target.putDouble(Y_KEY, player.getY());
		target.putDouble(Z_KEY, player.getZ());
		target.putFloat(YAW_KEY, player.getYRot());
		target.putFloat(PITCH_KEY, player.getXRot());
		target.putString(DIMENSION_KEY, player.level().dimension().location().toString());
		// Stored as a lowercase name so loadProfile can restore it with GameType.byName.
		target.putString(GAME_MODE_KEY, getGameModeName(player));

		CompoundTag abilities = new CompoundTag();
		player.getAbilities().addSaveData(abilities);
		target.put(ABILITIES_KEY, abilities);

		target.putString(STATS_KEY, player.getStats().toJson());
		// The store itself is stripped from the copy; otherwise each profile would embed the other
		// profiles, and the data would grow with every switch.
		CompoundTag extraPersistentData = persistentData(player).copy();
		extraPersistentData.remove(ROOT_KEY);
		target.put(PERSISTENT_DATA_KEY, extraPersistentData);
		// ModProgressionIntegration writes its own fields into the same profile compound, and load
		// reads them back later.
		ModProgressionIntegration.save(player, target);
	}

	/**
	 * Blank start state: empty inventory, ender chest and effects, default food, zero experience,
	 * full health and air, and no fire. Position, dimension, game mode and abilities are copied
	 * from the current player, so loading this profile does not move them.
	 */
	private static CompoundTag createFirstStaffProfile(ServerPlayer player) {
		CompoundTag target = new CompoundTag();

		target.put(INVENTORY_KEY, new ListTag());
		target.put(ENDER_CHEST_KEY, new ListTag());
		target.put(EFFECTS_KEY, new ListTag());

		FoodData food = new FoodData();
		CompoundTag foodTag = new CompoundTag();
		food.addAdditionalSaveData(foodTag);
		target.put(FOOD_KEY, foodTag);

		target.putInt(EXPERIENCE_LEVEL_KEY, 0);
		target.putFloat(EXPERIENCE_PROGRESS_KEY, 0.0F);
		target.putInt(TOTAL_EXPERIENCE_KEY, 0);
		target.putFloat(HEALTH_KEY, player.getMaxHealth());
		target.putFloat(ABSORPTION_KEY, 0.0F);
		target.putInt(AIR_KEY, player.getMaxAirSupply());
		target.putInt(FIRE_TICKS_KEY, 0);

		target.putDouble(X_KEY, player.getX());
		target.putDouble(Y_KEY, player.getY());
		target.putDouble(Z_KEY, player.getZ());
		target.putFloat(YAW_KEY, player.getYRot());
		target.putFloat(PITCH_KEY, player.getXRot());
		target.putString(DIMENSION_KEY, player.level().dimension().location().toString());
		target.putString(GAME_MODE_KEY, getGameModeName(player));

		CompoundTag abilities = new CompoundTag();
		player.getAbilities().addSaveData(abilities);
		target.put(ABILITIES_KEY, abilities);
		// "{}" matches the value that loadProfile skips, so the new profile starts with empty
		// statistics without any parsing.
		target.putString(STATS_KEY, "{}");
		target.put(PERSISTENT_DATA_KEY, new CompoundTag());
		ModProgressionIntegration.createEmptyProfile(target);
		target.putInt(SELECTED_KEY, 0);

		return target;
	}

	/**
	 * Closing menus, sleep and riding comes first so that no open menu or vehicle is left tied to
	 * the state being replaced. Teleporting happens before any data is swapped.
	 */
	private static void loadProfile(ServerPlayer player, CompoundTag source) {
		closeOpenContainer(player);
		teleportToSavedPosition(player, source);

		Inventory inventory = player.getInventory();
		inventory.clearContent();
		if (source.contains(INVENTORY_KEY, Tag.TAG_LIST)) {
			inventory.load(source.getList(INVENTORY_KEY, Tag.TAG_COMPOUND));
		}
		// Clamps to the nine hotbar slots: a saved 12 becomes 8, a saved -3 becomes 0, and a
		// missing value gives 0.
		inventory.selected = Math.max(0, Math.min(8, source.getInt(SELECTED_KEY)));
		inventory.setChanged();

		PlayerEnderChestContainer enderChest = player.getEnderChestInventory();
		// Cleared even when the tag is missing, so a profile without an ender chest list loads an
		// empty chest.
		enderChest.clearContent();
		if (source.contains(ENDER_CHEST_KEY, Tag.TAG_LIST)) {
			enderChest.fromTag(source.getList(ENDER_CHEST_KEY, Tag.TAG_COMPOUND), player.registryAccess());
		}

		player.removeAllEffects();
		if (source.contains(EFFECTS_KEY, Tag.TAG_LIST)) {
			ListTag effects = source.getList(EFFECTS_KEY, Tag.TAG_COMPOUND);
			for (int i = 0; i < effects.size(); i++) {
				MobEffectInstance effect = MobEffectInstance.load(effects.getCompound(i));
				// load returns null for entries it cannot read, such as an effect id not present
				// on this server; those entries are skipped.
				if (effect != null) {
					player.addEffect(effect);
				}
			}
		}

		if (source.contains(FOOD_KEY, Tag.TAG_COMPOUND)) {
			player.getFoodData().readAdditionalSaveData(source.getCompound(FOOD_KEY));
		}

		// Missing experience keys read as 0, which matches createFirstStaffProfile.
		player.experienceLevel = source.getInt(EXPERIENCE_LEVEL_KEY);
		player.experienceProgress = source.getFloat(EXPERIENCE_PROGRESS_KEY);
		player.totalExperience = source.getInt(TOTAL_EXPERIENCE_KEY);

		// An unknown or missing game mode name falls back to survival.
		player.setGameMode(GameType.byName(source.getString(GAME_MODE_KEY), GameType.SURVIVAL));
		if (source.contains(ABILITIES_KEY, Tag.TAG_COMPOUND)) {
			player.getAbilities().loadSaveData(source.getCompound(ABILITIES_KEY));
		}
		// Called once after both the game mode and the abilities are set, so the client receives
		// the final combination.
		player.onUpdateAbilities();

		float maxHealth = player.getMaxHealth();
		// Clamped to the current max health: with a max of 20, a saved 35 becomes 20, a saved -2
		// becomes 0, and a missing value gives 20.
		player.setHealth(Math.max(0.0F, Math.min(maxHealth, source.contains(HEALTH_KEY, Tag.TAG_FLOAT) ? source.getFloat(HEALTH_KEY) : maxHealth)));
		player.setAbsorptionAmount(source.getFloat(ABSORPTION_KEY));
		// A missing air value gives a full supply; otherwise it is clamped, e.g. a saved 500 with
		// a max of 300 becomes 300.
		player.setAirSupply(source.contains(AIR_KEY, Tag.TAG_INT) ? Math.max(0, Math.min(player.getMaxAirSupply(), source.getInt(AIR_KEY))) : player.getMaxAirSupply());
		player.setRemainingFireTicks(Math.max(0, source.getInt(FIRE_TICKS_KEY)));

		// Stats are always cleared. A blank or "{}" string leaves them empty, and markAllDirty
		// flags every entry so the reset values are sent out as well.
		player.getStats().stats.clear();
		if (source.contains(STATS_KEY, Tag.TAG_STRING)) {
			String stats = source.getString(STATS_KEY);
			if (!stats.isBlank() && !stats.equals("{}")) {
				player.getStats().parseLocal(player.server.getFixerUpper(), stats);
			}
		}
		player.getStats().markAllDirty();
		restorePersistentDataExtras(player, source);
		ModProgressionIntegration.load(player, source);
	}

	private static void restorePersistentDataExtras(ServerPlayer player, CompoundTag source) {
		// Keep the profile store itself while the rest of the persistent data is replaced.
		CompoundTag root = getRoot(player).copy();
		CompoundTag persistent = persistentData(player);
		// Iterates over a copy of the key set, because removing keys while iterating the live set
		// would throw ConcurrentModificationException.
		for (String key : new HashSet<>(persistent.getAllKeys())) {
			persistent.remove(key);
		}
		if (source.contains(PERSISTENT_DATA_KEY, Tag.TAG_COMPOUND)) {
			persistent.merge(source.getCompound(PERSISTENT_DATA_KEY).copy());
		}
		persistent.put(ROOT_KEY, root);
	}

	/**
	 * Does nothing when the dimension or any coordinate is missing, or when the saved dimension is
	 * not loaded on this server. Missing yaw or pitch read as 0.
	 */
	private static void teleportToSavedPosition(ServerPlayer player, CompoundTag source) {
		if (!source.contains(DIMENSION_KEY, Tag.TAG_STRING)
			|| !source.contains(X_KEY, Tag.TAG_DOUBLE)
			|| !source.contains(Y_KEY, Tag.TAG_DOUBLE)
			|| !source.contains(Z_KEY, Tag.TAG_DOUBLE)) {
			return;
		}

		// ResourceLocation.parse throws on a malformed id; the exception reaches switchTo's catch
		// block, and the profile is not loaded.
		ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(source.getString(DIMENSION_KEY)));
		ServerLevel targetLevel = player.server.getLevel(dimension);
		if (targetLevel == null) {
			return;
		}

		double x = source.getDouble(X_KEY);
		double y = source.getDouble(Y_KEY);
		double z = source.getDouble(Z_KEY);
		float yaw = source.getFloat(YAW_KEY);
		float pitch = source.getFloat(PITCH_KEY);

		if (player.level() != targetLevel) {
			player.teleportTo(targetLevel, x, y, z, yaw, pitch);
		} else {
			// The level overload also sends the saved rotation to the client; head and body
			// rotation are set separately.
			player.teleportTo(targetLevel, x, y, z, yaw, pitch);
			player.setYRot(yaw);
			player.setXRot(pitch);
			player.setYHeadRot(yaw);
			player.setYBodyRot(yaw);
		}
	}

	private static void closeOpenContainer(ServerPlayer player) {
		player.closeContainer();
		player.stopSleeping();
		player.unRide();
	}

	private static CompoundTag persistentData(Player player) {
		return player.getPersistentData();
	}

	/**
	 * Creative is checked before mayBuild, because creative players may also build; a
	 * non-creative, non-spectator player with building disabled reads as adventure.
	 */
	private static String getGameModeName(ServerPlayer player) {
		if (player.isSpectator()) {
			return "spectator";
		}
		if (player.isCreative()) {
			return "creative";
		}
		return player.getAbilities().mayBuild ? "survival" : "adventure";
	}

	/**
	 * nbtKey is both the profile's slot name in the store and the value written under Active;
	 * displayName is the label shown in chat messages.
	 */
	public enum Mode {
		PLAYER(PLAYER_KEY, "joueur"),
		STAFF(STAFF_KEY, "staff");

		private final String nbtKey;
		private final String displayName;

		Mode(String nbtKey, String displayName) {
			this.nbtKey = nbtKey;
			this.displayName = displayName;
		}
	}
}
