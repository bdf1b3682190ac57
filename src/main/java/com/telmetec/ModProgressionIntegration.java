/*
 * Copies per-player progression from two optional mods, Jobs+ and PMMO, into and out of a profile
 * CompoundTag, reaching them only through reflection. Classes are looked up by name, so when a mod
 * is absent its step is skipped. save and load each run the Jobs+ step and then the PMMO step.
 * Each step catches reflective and runtime failures and logs them, so one mod failing does not
 * stop the other. Loading replaces the player's live state rather than merging: the jobs are
 * cleared and rebuilt, the player's PMMO maps are overwritten, and the client is then resynced.
 */
package com.telmetec;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.DimensionDataStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ModProgressionIntegration {
    private static final Logger LOGGER = LoggerFactory.getLogger("StaffCharacters/Progression");

    /**
     * Keys of the per-mod sub-compounds inside the profile tag; save, load and createEmptyProfile
     * all use the same keys.
     */
    private static final String JOBS_PLUS_DATA = "JobsPlus";
    private static final String PMMO_DATA = "PMMO";

    private static final String JOBS_INTERFACE = "com.daqem.jobsplus.player.JobsServerPlayer";
    private static final String JOB_SERIALIZER = "com.daqem.jobsplus.player.job.Job$Serializer";
    private static final String PMMO_SAVED_DATA = "harmonised.pmmo.storage.PmmoSavedData";
    private static final String PMMO_EXPERIENCE = "harmonised.pmmo.storage.Experience";

    private ModProgressionIntegration() {
    }

    /**
     * Each step replaces only its own key in data; a step that is skipped or fails leaves that key
     * as it was.
     */
    public static void save(ServerPlayer player, CompoundTag data) {
        saveJobsPlus(player, data);
        savePmmo(player, data);
    }

    public static void load(ServerPlayer player, CompoundTag data) {
        loadJobsPlus(player, data);
        loadPmmo(player, data);
    }

    /**
     * Uses the same layout that save writes, so loading this profile gives no jobs, 0.0 coins and
     * empty XP maps.
     */
    public static void createEmptyProfile(CompoundTag data) {
        CompoundTag jobsPlus = new CompoundTag();
        jobsPlus.put("Jobs", new ListTag());
        jobsPlus.putDouble("Coins", 0.0);
        data.put(JOBS_PLUS_DATA, jobsPlus);

        CompoundTag pmmo = new CompoundTag();
        pmmo.put("Xp", new CompoundTag());
        pmmo.put("ScheduledXp", new CompoundTag());
        data.put(PMMO_DATA, pmmo);
    }

    private static void saveJobsPlus(ServerPlayer player, CompoundTag data) {
        try {
            Class<?> jobsInterface = optionalClass(JOBS_INTERFACE);
            // The player must implement the Jobs+ player interface for the jobs getters to be
            // callable on it.
            if (jobsInterface == null || !jobsInterface.isInstance(player)) {
                return;
            }

            Object jobs = invoke(player, jobsInterface, "jobsplus$getJobs");
            // toNBT is static, hence the null receiver; a result that is not a ListTag throws
            // ClassCastException, which the RuntimeException catch logs.
            ListTag jobsTag = (ListTag) requiredClass(JOB_SERIALIZER)
                    .getMethod("toNBT", List.class)
                    .invoke(null, jobs);
            CompoundTag jobsPlus = new CompoundTag();
            jobsPlus.put("Jobs", jobsTag);
            // The coins getter's boxed type is not fixed here, so it goes through Number to a
            // double.
            jobsPlus.putDouble("Coins", ((Number) invoke(player, jobsInterface, "jobsplus$getCoins")).doubleValue());
            data.put(JOBS_PLUS_DATA, jobsPlus);
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOGGER.warn("Impossible de sauvegarder la progression Jobs+ de {}", player.getGameProfile().getName(), e);
        }
    }

    private static void loadJobsPlus(ServerPlayer player, CompoundTag data) {
        try {
            Class<?> jobsInterface = optionalClass(JOBS_INTERFACE);
            if (jobsInterface == null || !jobsInterface.isInstance(player)) {
                return;
            }

            // The list returned by the getter is cleared and refilled in place below; no setter is
            // ever called for the jobs.
            Object currentJobs = invoke(player, jobsInterface, "jobsplus$getJobs");
            if (!(currentJobs instanceof List<?> currentList)) {
                return;
            }
            List<Object> jobs = (List<Object>) currentList;

            Method removeActionHolders = jobsInterface.getMethod("jobsplus$removeActionHolders", requiredClass("com.daqem.jobsplus.player.job.Job"));
            Method removeJobOnClient = jobsInterface.getMethod("jobsplus$removeJobOnClient", requiredClass("com.daqem.jobsplus.player.job.Job"));
            // Iterating a copy keeps the loop valid if the remove hooks change the player's list
            // while it runs.
            for (Object job : new ArrayList<>(jobs)) {
                removeActionHolders.invoke(player, job);
                removeJobOnClient.invoke(player, job);
            }
            // The list is cleared only after every old job's action holders and client entries are
            // removed, so no old job stays registered.
            jobs.clear();

            // The whole JobsPlus compound goes to the serializer only when it holds a "Jobs" list;
            // otherwise an empty compound is passed.
            CompoundTag jobsPlus = data.contains(JOBS_PLUS_DATA, Tag.TAG_COMPOUND) ? data.getCompound(JOBS_PLUS_DATA) : new CompoundTag();
            CompoundTag jobsTag = jobsPlus.contains("Jobs", Tag.TAG_LIST) ? jobsPlus : new CompoundTag();
            // fromNBT is found by name and parameter count alone; the first public two-argument
            // method with that name is used. If the profile has no JobsPlus compound, it receives
            // an empty compound.
            List<?> loadedJobs = (List<?>) findMethod(requiredClass(JOB_SERIALIZER), "fromNBT", 2)
                    .invoke(null, player, jobsTag);
            jobs.addAll(loadedJobs);

            Method updateActionHolders = jobsInterface.getMethod("jobsplus$updateActionHolders", requiredClass("com.daqem.jobsplus.player.job.Job"));
            Method updateJobOnClient = jobsInterface.getMethod("jobsplus$updateJobOnClient", requiredClass("com.daqem.jobsplus.player.job.Job"));
            // The new jobs are registered the same way the old ones were removed: first their
            // action holders, then their client entries.
            for (Object job : loadedJobs) {
                updateActionHolders.invoke(player, job);
                updateJobOnClient.invoke(player, job);
            }

            // getDouble returns 0.0 when "Coins" is missing, so a profile without Jobs+ data
            // resets the coins to zero.
            jobsInterface.getMethod("jobsplus$setCoins", double.class).invoke(player, jobsPlus.getDouble("Coins"));
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOGGER.warn("Impossible de restaurer la progression Jobs+ de {}", player.getGameProfile().getName(), e);
        }
    }

    private static void savePmmo(ServerPlayer player, CompoundTag data) {
        try {
            // null means the PMMO saved-data class is not present.
            Object saveData = getPmmoSavedData(player);
            if (saveData == null) {
                return;
            }

            CompoundTag pmmo = new CompoundTag();
            // "xp" and "scheduledXP" are fields of the saved data that map player UUIDs to
            // per-skill maps.
            pmmo.put("Xp", snapshotPmmoMap(getPmmoPlayerMap(saveData, "xp", player.getUUID())));
            pmmo.put("ScheduledXp", snapshotPmmoMap(getPmmoPlayerMap(saveData, "scheduledXP", player.getUUID())));
            data.put(PMMO_DATA, pmmo);
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOGGER.warn("Impossible de sauvegarder la progression PMMO de {}", player.getGameProfile().getName(), e);
        }
    }

    private static void loadPmmo(ServerPlayer player, CompoundTag data) {
        try {
            Object saveData = getPmmoSavedData(player);
            if (saveData == null) {
                return;
            }

            // A missing key gives an empty compound, and so do the getCompound calls below. The
            // player's PMMO maps are then replaced with empty ones instead of being left
            // unchanged.
            CompoundTag pmmo = data.contains(PMMO_DATA, Tag.TAG_COMPOUND) ? data.getCompound(PMMO_DATA) : new CompoundTag();
            restorePmmoMap(saveData, "xp", player.getUUID(), pmmo.getCompound("Xp"));
            restorePmmoMap(saveData, "scheduledXP", player.getUUID(), pmmo.getCompound("ScheduledXp"));
            // Marks the saved data as changed so that the replaced maps are written with the
            // world.
            invokeNoArgs(saveData, "setDirty");
            // The client is synced from the map that restorePmmoMap has just installed.
            syncPmmoClient(player, getPmmoPlayerMap(saveData, "xp", player.getUUID()));
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOGGER.warn("Impossible de restaurer la progression PMMO de {}", player.getGameProfile().getName(), e);
        }
    }

    /**
     * Turns a skill map into one tag per skill holding Xp and the level object's own getLevel
     * value. For example, skill mining with 1500 XP at level 7 becomes mining:{Xp:1500L,
     * Level:7L}. A value that is not a Map yields an empty tag.
     */
    private static CompoundTag snapshotPmmoMap(Object playerMap) throws ReflectiveOperationException {
        CompoundTag values = new CompoundTag();
        if (!(playerMap instanceof Map<?, ?> map)) {
            return values;
        }

        for (Map.Entry<?, ?> entry : map.entrySet()) {
            Object experience = entry.getValue();
            Object level = experience.getClass().getMethod("getLevel").invoke(experience);

            CompoundTag entryTag = new CompoundTag();
            entryTag.putLong("Xp", ((Number) experience.getClass().getMethod("getXp").invoke(experience)).longValue());
            entryTag.putLong("Level", ((Number) level.getClass().getMethod("getLevel").invoke(level)).longValue());
            values.put(String.valueOf(entry.getKey()), entryTag);
        }
        return values;
    }

    /**
     * Builds a new skill map and puts it over the player's entry in the shared map, so skills
     * missing from source are dropped. For example, {Xp:1500, Level:7} becomes new
     * Experience(1500) followed by setLevel(7).
     */
    private static void restorePmmoMap(Object saveData, String fieldName, UUID playerId, CompoundTag source)
            throws ReflectiveOperationException {
        Field field = saveData.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        Map<Object, Object> allPlayers = (Map<Object, Object>) field.get(saveData);

        Map<String, Object> values = new HashMap<>();
        Class<?> experienceClass = requiredClass(PMMO_EXPERIENCE);
        Constructor<?> constructor = experienceClass.getConstructor(long.class);
        Method setLevel = experienceClass.getMethod("setLevel", long.class);
        for (String skill : source.getAllKeys()) {
            CompoundTag entry = source.getCompound(skill);
            Object experience = constructor.newInstance(entry.getLong("Xp"));
            setLevel.invoke(experience, entry.getLong("Level"));
            values.put(skill, experience);
        }
        allPlayers.put(playerId, values);
    }

    /**
     * An absent player gives Map.of() instead of null, so the snapshot and the client sync see an
     * empty map.
     */
    private static Object getPmmoPlayerMap(Object saveData, String fieldName, UUID playerId) throws ReflectiveOperationException {
        Field field = saveData.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        Object value = ((Map<?, ?>) field.get(saveData)).get(playerId);
        return value == null ? Map.of() : value;
    }

    /**
     * computeIfAbsent on the overworld's storage returns the saved data under id "pmmo" and
     * creates it from the factory if needed; one instance serves every dimension.
     */
    private static Object getPmmoSavedData(ServerPlayer player) throws ReflectiveOperationException {
        Class<?> saveDataClass = optionalClass(PMMO_SAVED_DATA);
        if (saveDataClass == null) {
            return null;
        }
        Object factory = saveDataClass.getMethod("dataFactory").invoke(null);
        DimensionDataStorage storage = player.server.overworld().getDataStorage();
        return findMethod(storage.getClass(), "computeIfAbsent", 2).invoke(storage, factory, "pmmo");
    }

    /**
     * Sends a reset packet first, then one update packet per skill. If any packet class or the
     * send method is missing, nothing is sent. The reset is sent even when playerMap is not a Map.
     */
    private static void syncPmmoClient(ServerPlayer player, Object playerMap) throws ReflectiveOperationException {
        Class<?> networking = optionalClass("harmonised.pmmo.network.Networking");
        Class<?> resetPacketClass = optionalClass("harmonised.pmmo.network.clientpackets.CP_ResetXP");
        Class<?> updatePacketClass = optionalClass("harmonised.pmmo.network.clientpackets.CP_UpdateExperience");
        if (networking == null || resetPacketClass == null || updatePacketClass == null) {
            return;
        }

        Method sendToClient = null;
        // The first public two-argument method named sendToClient is used.
        for (Method method : networking.getMethods()) {
            if (method.getName().equals("sendToClient") && method.getParameterCount() == 2) {
                sendToClient = method;
                break;
            }
        }
        if (sendToClient == null) {
            return;
        }

        sendToClient.invoke(null, resetPacketClass.getConstructor().newInstance(), player);
        if (!(playerMap instanceof Map<?, ?> values)) {
            return;
        }
        Constructor<?> updateConstructor = updatePacketClass.getConstructor(String.class, requiredClass(PMMO_EXPERIENCE), long.class);
        for (Map.Entry<?, ?> entry : values.entrySet()) {
            Object packet = updateConstructor.newInstance(String.valueOf(entry.getKey()), entry.getValue(), 0L);
            sendToClient.invoke(null, packet, player);
        }
    }

    /**
     * The method is looked up on owner rather than on target's runtime class, so interface methods
     * are found. invokeNoArgs below uses the runtime class instead.
     */
    private static Object invoke(Object target, Class<?> owner, String methodName) throws ReflectiveOperationException {
        return owner.getMethod(methodName).invoke(target);
    }

    private static void invokeNoArgs(Object target, String methodName) throws ReflectiveOperationException {
        target.getClass().getMethod(methodName).invoke(target);
    }

    /**
     * The NoSuchMethodException is a ReflectiveOperationException, so every caller's catch logs
     * it.
     */
    private static Method findMethod(Class<?> owner, String methodName, int parameterCount) throws NoSuchMethodException {
        for (Method method : owner.getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == parameterCount) {
                return method;
            }
        }
        throw new NoSuchMethodException(owner.getName() + "#" + methodName);
    }

    private static Class<?> requiredClass(String name) throws ClassNotFoundException {
        // Passing false loads the class without running its static initialiser, using this mod's
        // class loader.
        return Class.forName(name, false, ModProgressionIntegration.class.getClassLoader());
    }

    /**
     * Turns an absent class into null; callers use that to skip a mod that is not installed.
     */
    private static Class<?> optionalClass(String name) {
        try {
            return requiredClass(name);
        } catch (ClassNotFoundException ignored) {
            return null;
        }
    }
}
