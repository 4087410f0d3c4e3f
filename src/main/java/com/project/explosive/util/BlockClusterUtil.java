package com.project.explosive.util;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Collects a connected cluster of blocks so it can be lifted out of the world as a
 * MultiBlockEntity.
 */
public final class BlockClusterUtil {

    private BlockClusterUtil() {}

    /**
     * A collected cluster. Block keys are offsets from the centre the cluster was collected
     * around, so world position = centre.offset(key).
     */
    public static final class ClusterData {
        private final Map<BlockPos, BlockState> blocks;
        private final BlockPos centerOffset;

        ClusterData(Map<BlockPos, BlockState> blocks, BlockPos centerOffset) {
            this.blocks = blocks;
            this.centerOffset = centerOffset;
        }

        /**
         * The collected states keyed by offset from the centre. The map is mutable and is handed
         * to MultiBlockEntity.setBlocks as it is.
         */
        public Map<BlockPos, BlockState> getBlocks() {
            return blocks;
        }

        /**
         * Offset from the collection centre to the middle of the cluster: the mean of all block
         * offsets, rounded to whole blocks. Example: offsets (0,0,0), (1,0,0), (2,0,0) and
         * (3,0,0) give (2,0,0), as 1.5 rounds up.
         */
        public BlockPos getCenterOffset() {
            return centerOffset;
        }
    }

    /**
     * Flood-fills the non-air blocks connected to centre through their faces, nearest steps
     * first, and stops at maxBlocks. Nothing is removed from the world; callers do that.
     *
     * @return the cluster, or null when the centre is air (no cluster there) or maxBlocks is
     *         below 1
     */
    public static ClusterData collectBlockCluster(ServerLevel level, BlockPos centre, int maxBlocks) {
        if (maxBlocks < 1) return null;
        BlockPos start = centre.immutable();
        if (level.getBlockState(start).isAir()) return null;

        // Insertion-ordered, so iteration follows the fill order from the centre outward.
        Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
        Set<BlockPos> visited = new HashSet<>();
        Deque<BlockPos> frontier = new ArrayDeque<>();
        visited.add(start);
        frontier.add(start);
        long sumX = 0, sumY = 0, sumZ = 0;

        while (!frontier.isEmpty() && blocks.size() < maxBlocks) {
            BlockPos pos = frontier.poll();
            BlockState state = level.getBlockState(pos);
            if (state.isAir()) continue;

            BlockPos offset = pos.subtract(start);
            blocks.put(offset, state);
            sumX += offset.getX();
            sumY += offset.getY();
            sumZ += offset.getZ();

            for (Direction d : Direction.values()) {
                BlockPos next = pos.relative(d);
                if (visited.add(next)) {
                    frontier.add(next);
                }
            }
        }

        int n = blocks.size();
        BlockPos centerOffset = new BlockPos(
                (int) Math.round((double) sumX / n),
                (int) Math.round((double) sumY / n),
                (int) Math.round((double) sumZ / n));
        return new ClusterData(blocks, centerOffset);
    }
}
