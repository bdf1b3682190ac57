// Stand-in for Jobs+'s JobsServerPlayer.
package com.daqem.jobsplus.player;

import java.util.List;

import com.daqem.jobsplus.player.job.Job;

public interface JobsServerPlayer {
    List<Job> jobsplus$getJobs();

    double jobsplus$getCoins();

    void jobsplus$setCoins(double coins);

    void jobsplus$removeActionHolders(Job job);

    void jobsplus$removeJobOnClient(Job job);

    void jobsplus$updateActionHolders(Job job);

    void jobsplus$updateJobOnClient(Job job);
}
