/*
 * Finds where the player's line of sight meets the ground. It samples points along the look vector
 * and compares each one with its column's heightmap, loading chunks as the ray enters them.
 */
package com.project.explosive.util;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public final class BombTargeting {

    private BombTargeting() {}

    private static final double STEP = 8.0;

    @Nullable
    public static BlockPos findGroundTarget(ServerLevel level, Player player, double maxDistance) {
        Vec3 origin = player.getEyePosition();
        Vec3 dir = player.getViewVector(1.0F);
        // Samples every 8 blocks, so a maxDistance of 100 gives ceil(12.5) = 13 samples, the last
        // one at 104 blocks.
        int steps = (int) Math.ceil(maxDistance / STEP);

        long lastChunkKey = Long.MIN_VALUE;
        int minY = level.getMinBuildHeight() - 64;
        int maxY = level.getMaxBuildHeight() + 64;

        for (int i = 1; i <= steps; i++) {
            double d = i * STEP;
            double x = origin.x + dir.x * d;
            double y = origin.y + dir.y * d;
            double z = origin.z + dir.z * d;

            if (y < minY || y > maxY) break;

            int bx = Mth.floor(x);
            int bz = Mth.floor(z);
            int cx = bx >> 4;
            int cz = bz >> 4;
            // Packs chunk x into the low 32 bits and z into the high 32 bits, so a repeated chunk
            // skips the load call.
            long chunkKey = (long) cx & 0xFFFFFFFFL | ((long) cz << 32);
            if (chunkKey != lastChunkKey) {
                level.getChunkSource().getChunk(cx, cz, true);
                lastChunkKey = chunkKey;
            }

            int groundY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz);
            if (y <= groundY) {
                // The returned Y is the heightmap height, which is the first position above the
                // surface.
                return new BlockPos(bx, groundY, bz);
            }
        }
        return null;
    }
}
