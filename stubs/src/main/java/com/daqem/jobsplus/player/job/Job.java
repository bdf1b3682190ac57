// Stand-in for Jobs+'s Job.
package com.daqem.jobsplus.player.job;

import java.util.ArrayList;
import java.util.List;

import com.daqem.jobsplus.player.JobsServerPlayer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public record Job(String name, int level, long experience) {
    public static class Serializer {
        public static ListTag toNBT(List<Job> jobs) {
            ListTag list = new ListTag();
            for (Job job : jobs) {
                CompoundTag tag = new CompoundTag();
                tag.putString("Name", job.name());
                tag.putInt("Level", job.level());
                tag.putLong("Experience", job.experience());
                list.add(tag);
            }
            return list;
        }

        public static List<Job> fromNBT(JobsServerPlayer player, CompoundTag tag) {
            List<Job> jobs = new ArrayList<>();
            ListTag list = tag.getList("Jobs", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag job = list.getCompound(i);
                jobs.add(new Job(job.getString("Name"), job.getInt("Level"), job.getLong("Experience")));
            }
            return jobs;
        }
    }
}
