// Stand-in for a ServerPlayer as Jobs+ extends it in the game.
package com.daqem.jobsplus.player;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.daqem.jobsplus.player.job.Job;
import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class JobsPlusServerPlayer extends ServerPlayer implements JobsServerPlayer {
    public final Set<Job> activeActionHolders = new LinkedHashSet<>();
    public final Set<Job> jobsOnClient = new LinkedHashSet<>();
    private final List<Job> jobs = new ArrayList<>();
    private double coins;

    public JobsPlusServerPlayer(MinecraftServer server, GameProfile profile) {
        super(server, profile);
    }

    @Override
    public List<Job> jobsplus$getJobs() {
        return jobs;
    }

    @Override
    public double jobsplus$getCoins() {
        return coins;
    }

    @Override
    public void jobsplus$setCoins(double coins) {
        this.coins = coins;
    }

    @Override
    public void jobsplus$removeActionHolders(Job job) {
        activeActionHolders.remove(job);
    }

    @Override
    public void jobsplus$removeJobOnClient(Job job) {
        jobsOnClient.remove(job);
    }

    @Override
    public void jobsplus$updateActionHolders(Job job) {
        activeActionHolders.add(job);
    }

    @Override
    public void jobsplus$updateJobOnClient(Job job) {
        jobsOnClient.add(job);
    }
}
