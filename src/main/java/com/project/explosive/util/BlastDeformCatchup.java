/*
 * Keeps a per-level saved table of chunks that still owe a blast deformation, and replays the
 * deformation when such a chunk loads. notePending records one job per chunk, keeping the one with
 * the largest radius. On a chunk load, the job is taken off the table on the server thread. One
 * tick later, replayChunk runs NuclearBomb.processDeformCell for each column of the chunk within
 * the radius, and puts the job back if the chunk has unloaded by then. PendingData keeps the table
 * across restarts, saved by the level's data storage whenever it is marked dirty.
 */
package com.project.explosive.util;

import com.project.explosive.entity.NuclearBomb;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.ChunkEvent;

/**
 * Replays terrain deformation for chunks that were not loaded when a blast
 * reached them.
 *
 * Only the blast origin and radius are stored per chunk; the cells are
 * recomputed when the chunk loads.
 */
@EventBusSubscriber(modid = "projectexplosive", bus = EventBusSubscriber.Bus.GAME)
public final class BlastDeformCatchup {

    private BlastDeformCatchup() {}

    record Job(int originX, int originY, int originZ, int radius) {}

    public static void notePending(ServerLevel level, int chunkX, int chunkZ,
                                   int originX, int originY, int originZ, int radius) {
        PendingData data = PendingData.get(level);
        long key = ChunkPos.asLong(chunkX, chunkZ);
        Job prev = data.jobs.get(key);
        // Only a larger radius replaces a pending job, and its origin replaces the old one too.
        // With 80 pending, a new 60 is dropped even if it comes from another origin, while 100
        // replaces the job.
        if (prev == null || prev.radius() < radius) {
            data.jobs.put(key, new Job(originX, originY, originZ, radius));
            data.setDirty();
        }
    }

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (!(event.getChunk() instanceof LevelChunk chunk)) {
            return;
        }
        ChunkPos pos = chunk.getPos();
        // Handled on the server thread, and the replay itself one tick later.
        level.getServer().execute(() -> {
            PendingData data = PendingData.get(level);
            // Removing the job before the replay means each pending job runs once per load. A
            // chunk with no job costs only this lookup.
            Job job = data.jobs.remove(pos.toLong());
            if (job == null) {
                return;
            }
            data.setDirty();
            DelayedTaskScheduler.schedule(level, 1L,
                    () -> replayChunk(level, pos, job));
        });
    }

    private static void replayChunk(ServerLevel level, ChunkPos pos, Job job) {
        // If the chunk has unloaded again, the job goes back through notePending. That keeps
        // whichever radius is larger if another job was recorded in the meantime.
        if (!level.hasChunk(pos.x, pos.z)) {
            // Unloaded again in the meantime. Put it back.
            notePending(level, pos.x, pos.z, job.originX(), job.originY(),
                    job.originZ(), job.radius());
            return;
        }
        // Squaring in long keeps large radii from overflowing int.
        long rSq = (long) job.radius() * job.radius();
        // One budget is threaded through every processDeformCell call: each call receives the
        // value the previous one returned.
        int budget = 1024;
        int baseX = pos.getMinBlockX();
        int baseZ = pos.getMinBlockZ();
        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                // dx and dz are the column's offset from the blast origin. For chunk (2, -1) the
                // base is (32, -16). With origin x 40, z 0 and radius 20, column (0, 0) gives dx
                // -8 and dz -16, so distSq is 320, which is within 400 and gets replayed.
                int dx = baseX + lx - job.originX();
                int dz = baseZ + lz - job.originZ();
                long distSq = (long) dx * dx + (long) dz * dz;
                if (distSq > rSq) {
                    continue;
                }
                budget = NuclearBomb.processDeformCell(level, dx, dz,
                        job.originX(), job.originY(), job.originZ(), budget);
            }
        }
    }

    /**
     * There is one instance per level, stored under NAME. jobs maps a chunk position, packed by
     * ChunkPos.asLong, to its job.
     */
    static final class PendingData extends SavedData {
        static final String NAME = "projectexplosive_pending_deform";
        final Map<Long, Job> jobs = new HashMap<>();

        static PendingData get(ServerLevel level) {
            return level.getDataStorage().computeIfAbsent(
                    new SavedData.Factory<>(PendingData::new, (tag, reg) -> load(tag)),
                    NAME);
        }

        static PendingData load(CompoundTag tag) {
            PendingData data = new PendingData();
            // Type 10 is the compound tag type. A missing or differently typed list comes back
            // empty, so loading then yields an empty table rather than failing.
            ListTag list = tag.getList("Jobs", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag t = list.getCompound(i);
                data.jobs.put(t.getLong("Chunk"), new Job(
                        t.getInt("OX"), t.getInt("OY"), t.getInt("OZ"), t.getInt("R")));
            }
            return data;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            ListTag list = new ListTag();
            for (Map.Entry<Long, Job> e : jobs.entrySet()) {
                CompoundTag t = new CompoundTag();
                t.putLong("Chunk", e.getKey());
                t.putInt("OX", e.getValue().originX());
                t.putInt("OY", e.getValue().originY());
                t.putInt("OZ", e.getValue().originZ());
                t.putInt("R", e.getValue().radius());
                list.add(t);
            }
            tag.put("Jobs", list);
            return tag;
        }
    }
}
