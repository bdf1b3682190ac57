// Stand-in for Minecraft's Player.
package net.minecraft.world.entity.player;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.extensions.IEntityExtension;

public class Player implements IEntityExtension {
    public int experienceLevel;
    public float experienceProgress;
    public int totalExperience;
    protected Level level;
    private final GameProfile profile;
    private final CompoundTag persistentData = new CompoundTag();
    private final Inventory inventory = new Inventory();
    private final PlayerEnderChestContainer enderChest = new PlayerEnderChestContainer();
    private final FoodData foodData = new FoodData();
    private final Abilities abilities = new Abilities();
    private final Map<String, MobEffectInstance> effects = new LinkedHashMap<>();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private float health = 20.0F;
    private float absorption;
    private int airSupply = 300;
    private int remainingFireTicks;

    public Player(Level level, GameProfile profile) {
        this.level = level;
        this.profile = profile;
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    public UUID getUUID() {
        return profile.getId();
    }

    @Override
    public CompoundTag getPersistentData() {
        return persistentData;
    }

    public Level level() {
        return level;
    }

    /**
     * Always the empty access here, not the level's registries.
     */
    public RegistryAccess registryAccess() {
        return RegistryAccess.EMPTY;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public PlayerEnderChestContainer getEnderChestInventory() {
        return enderChest;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    /**
     * Does nothing here, while a Minecraft server player sends its abilities to the client.
     */
    public void onUpdateAbilities() {
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return effects.values();
    }

    /**
     * Replaces any effect with the same id, while Minecraft merges the new one into the existing
     * effect.
     */
    public void addEffect(MobEffectInstance effect) {
        effects.put(effect.effect(), effect);
    }

    public void removeAllEffects() {
        effects.clear();
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public void setYHeadRot(float yHeadRot) {
    }

    public void setYBodyRot(float yBodyRot) {
    }

    public void teleportTo(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getHealth() {
        return health;
    }

    /**
     * Fixed at 20 here, while Minecraft reads the max health attribute.
     */
    public float getMaxHealth() {
        return 20.0F;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(getMaxHealth(), health));
    }

    public float getAbsorptionAmount() {
        return absorption;
    }

    public void setAbsorptionAmount(float absorption) {
        this.absorption = Math.max(0.0F, absorption);
    }

    public int getAirSupply() {
        return airSupply;
    }

    public int getMaxAirSupply() {
        return 300;
    }

    public void setAirSupply(int airSupply) {
        this.airSupply = airSupply;
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public void setRemainingFireTicks(int remainingFireTicks) {
        this.remainingFireTicks = remainingFireTicks;
    }

    /**
     * Does nothing here, unlike Minecraft.
     */
    public void closeContainer() {
    }

    /**
     * Does nothing here, unlike Minecraft.
     */
    public void stopSleeping() {
    }

    /**
     * Does nothing here, unlike Minecraft.
     */
    public void unRide() {
    }
}
