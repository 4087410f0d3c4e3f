/*
 * Digs a bowl-shaped crater into the terrain and throws part of the removed earth as flying
 * multi-block entities. Column by column inside a circle, it collects removable blocks from the
 * surface down to a depth that shrinks with distance from the centre. It then grows random
 * connected clusters from those positions and sets every collected block to air. Finally it spawns
 * one moving MultiBlockEntity per cluster, with an outward and upward velocity that is strongest
 * near the centre. Clusters take their states from the map recorded during collection, so they
 * carry the blocks as they were before removal.
 */
package com.project.explosive.util;

import com.project.explosive.entity.ModEntities;
import com.project.explosive.entity.MultiBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public final class CraterUtil {

    private CraterUtil() {}

    /**
     * Depth at the centre is radius * depthRatio. Every block found is removed, but only up to
     * maxClusters clusters are thrown as entities.
     */
    public static void digCraterWithEjecta(ServerLevel level, double cx, double cy, double cz,
                                           double radius, double depthRatio,
                                           int maxClusters, double forceScale) {
        if (radius < 1.0) return;
        final int baseX = Mth.floor(cx);
        final int baseZ = Mth.floor(cz);
        // R bounds the square scan; rounding up keeps the edge columns of a fractional radius such
        // as 4.5 (R = 5).
        final int R = Mth.ceil(radius);
        final double maxDepth = radius * depthRatio;
        final double r2 = radius * radius;
        final double invR2 = 1.0D / r2;
        final RandomSource rnd = level.random;

        // Reused mutable cursor as lookup; the recorded key takes one immutable() each.
        java.util.Map<BlockPos, BlockState> craterBlocks = new java.util.HashMap<>(R * R);
        BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();

        for (int dx = -R; dx <= R; dx++) {
            double dxSq = (double) dx * dx;
            if (dxSq > r2) continue;
            // Limits the dz range to the circle's half-chord for this dx, which cuts most columns
            // outside the circle before the exact distance test.
            final int maxDz = (int) Math.sqrt(r2 - dxSq);
            final int wx = baseX + dx;
            for (int dz = -maxDz; dz <= maxDz; dz++) {
                double distSq = dxSq + (double) dz * dz;
                if (distSq > r2) continue;
                final int wz = baseZ + dz;
                // Depth follows a paraboloid. With radius 5 and depthRatio 0.6, maxDepth is 3: the
                // centre column digs 3, distSq 9 digs round(1.92) = 2, distSq 20 digs round(0.6) =
                // 1, and distSq 25 digs 0 and is skipped.
                final int colDepth = (int) Math.round(maxDepth * (1.0D - distSq * invR2));
                if (colDepth < 1) continue;

                // The heightmap gives the first free Y above the column, so subtracting one gives
                // the top motion-blocking, non-leaf block.
                final int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        wx, wz) - 1;

                // Clear plants standing on the surface (up to two blocks tall).
                mutablePos.set(wx, surfaceY + 1, wz);
                // The second block up is checked only when the first was a plant, which covers
                // two-tall plants.
                if (level.getBlockState(mutablePos).getBlock() instanceof BushBlock) {
                    level.setBlock(mutablePos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                    mutablePos.set(wx, surfaceY + 2, wz);
                    if (level.getBlockState(mutablePos).getBlock() instanceof BushBlock) {
                        level.setBlock(mutablePos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                    }
                }

                // The range includes surfaceY, so a colDepth of 1 removes the surface block only.
                final int bottomY = surfaceY - colDepth + 1;
                for (int wy = bottomY; wy <= surfaceY; wy++) {
                    mutablePos.set(wx, wy, wz);
                    BlockState state = level.getBlockState(mutablePos);
                    // Air, bedrock, blocks holding any fluid (waterlogged ones included) and
                    // unbreakable blocks (negative destroy speed) stay in place and are never
                    // thrown.
                    if (state.isAir()) continue;
                    if (state.getBlock() == Blocks.BEDROCK) continue;
                    if (!state.getFluidState().isEmpty()) continue;
                    if (state.getDestroySpeed(level, mutablePos) < 0.0F) continue;
                    craterBlocks.put(mutablePos.immutable(), state);
                }
            }
        }
        if (craterBlocks.isEmpty()) return;

        // Group the crater blocks into clusters before removing them from the world.
        java.util.Set<BlockPos> remaining = new java.util.HashSet<>(craterBlocks.keySet());
        java.util.List<BlockPos> seeds = new java.util.ArrayList<>(craterBlocks.keySet());
        // Seeds are shuffled with a java.util.Random seeded from the level's random, so cluster
        // starting points spread over the whole crater rather than following hash order.
        java.util.Collections.shuffle(seeds, new java.util.Random(rnd.nextLong()));

        java.util.List<Cluster> clusters = new java.util.ArrayList<>();
        for (BlockPos seed : seeds) {
            // When maxClusters is 0 or less, no cluster is thrown, but the blocks are still
            // removed.
            if (clusters.size() >= maxClusters) break;
            // A seed already taken by an earlier cluster is skipped, so no two clusters share a
            // block.
            if (!remaining.contains(seed)) continue;
            final int target = 14 + rnd.nextInt(17); // 14..30 blocks
            clusters.add(growIrregularCluster(seed, remaining, craterBlocks, target, cx, cz, rnd));
        }

        final BlockState air = Blocks.AIR.defaultBlockState();
        // Every collected block is cleared, including those that no cluster took.
        for (BlockPos pos : craterBlocks.keySet()) {
            // Notify clients only; no neighbour updates.
            level.setBlock(pos, air, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        }

        for (Cluster c : clusters) {
            launchCluster(level, c, cx, cz, radius, forceScale);
        }
    }

    /**
     * Holds one cluster's blocks, the smallest horizontal distance of any member to the crater
     * centre, and min. min is the component-wise minimum corner, which need not be a member block.
     */
    private static final class Cluster {
        final java.util.Map<BlockPos, BlockState> blocks = new java.util.HashMap<>();
        BlockPos min = null;
        double minDist = Double.MAX_VALUE;

        void add(BlockPos pos, BlockState state, double dist) {
            BlockPos p = pos.immutable();
            blocks.put(p, state);
            minDist = Math.min(minDist, dist);
            min = (min == null) ? p : new BlockPos(
                    Math.min(min.getX(), p.getX()),
                    Math.min(min.getY(), p.getY()),
                    Math.min(min.getZ(), p.getZ()));
        }
    }

    /**
     * Grows the cluster breadth-first from seed. Each polled block tries its six neighbours in
     * random order, and each member is taken out of remaining as it joins. Growth stops at target
     * or when the frontier empties, so a cluster may hold only its seed.
     */
    private static Cluster growIrregularCluster(BlockPos seed, java.util.Set<BlockPos> remaining,
                                                java.util.Map<BlockPos, BlockState> all,
                                                int target, double cx, double cz,
                                                RandomSource rnd) {
        Cluster c = new Cluster();
        java.util.Deque<BlockPos> frontier = new java.util.ArrayDeque<>();
        remaining.remove(seed);
        c.add(seed, all.get(seed), dist(seed, cx, cz));
        frontier.add(seed);

        // Direction.values() returns a fresh array, so shuffling it in place leaves the enum's own
        // order untouched.
        final Direction[] dirs = Direction.values();
        while (!frontier.isEmpty() && c.blocks.size() < target) {
            BlockPos cur = frontier.poll();
            shuffle(dirs, rnd);
            for (Direction d : dirs) {
                if (c.blocks.size() >= target) break;
                BlockPos n = cur.relative(d);
                // Each neighbour joins with 82% chance, giving irregular shapes.
                if (remaining.contains(n) && rnd.nextFloat() < 0.82F) {
                    remaining.remove(n);
                    c.add(n, all.get(n), dist(n, cx, cz));
                    frontier.add(n);
                }
            }
        }
        return c;
    }

    private static void launchCluster(ServerLevel level, Cluster c,
                                      double cx, double cz, double radius,
                                      double forceScale) {
        if (c.blocks.isEmpty() || c.min == null) return;

        // Store blocks relative to the cluster's minimum corner.
        final BlockPos min = c.min;
        final int minX = min.getX();
        final int minY = min.getY();
        final int minZ = min.getZ();
        java.util.Map<BlockPos, BlockState> rel = new java.util.HashMap<>(c.blocks.size());
        int sumX = 0, sumY = 0, sumZ = 0;
        for (var e : c.blocks.entrySet()) {
            BlockPos rp = e.getKey().subtract(min);
            rel.put(rp, e.getValue());
            sumX += rp.getX();
            sumY += rp.getY();
            sumZ += rp.getZ();
        }
        final int n = rel.size();
        // Integer division gives the mean relative position, rounded toward zero; n is at least 1
        // because every cluster holds its seed.
        BlockPos centerOffset = new BlockPos(sumX / n, sumY / n, sumZ / n);

        MultiBlockEntity ent = new MultiBlockEntity(ModEntities.MULTI_BLOCK.get(), level);
        ent.setPos(minX, minY, minZ);
        ent.setBlocks(rel, centerOffset);

        double ccx = minX + 0.5D;
        double ccz = minZ + 0.5D;
        double invRadius = 1.0D / radius;
        // prox is 1 for a cluster touching the centre and 0 at or beyond the rim, judged by the
        // member nearest the centre.
        double prox = Math.max(0.0D, 1.0D - c.minDist * invRadius);

        double dirX = ccx - cx;
        double dirZ = ccz - cz;
        double dlSq = dirX * dirX + dirZ * dirZ;
        // When the min corner's column lies within 0.01 blocks of the centre there is no outward
        // direction, so a random horizontal angle is used instead.
        if (dlSq < 1.0e-4D) {
            double a = level.random.nextDouble() * Math.PI * 2.0D;
            dirX = Math.cos(a);
            dirZ = Math.sin(a);
        } else {
            double invDl = 1.0D / Math.sqrt(dlSq);
            dirX *= invDl;
            dirZ *= invDl;
        }

        // With forceScale 1, prox 1 gives out 0.9 and up 1.65, and prox 0 gives out 0.25 and up
        // 0.55, before the small random jitter added below.
        double out = (0.25D + prox * 0.65D) * forceScale;
        double up = (0.55D + prox * 1.10D) * forceScale;
        RandomSource rnd = level.random;
        ent.setDeltaMovement(
                dirX * out + (rnd.nextDouble() - 0.5D) * 0.15D,
                up + rnd.nextDouble() * 0.20D,
                dirZ * out + (rnd.nextDouble() - 0.5D) * 0.15D);
        ent.setNoGravity(false);

        level.addFreshEntity(ent);
    }

    /**
     * Horizontal distance from the block's column centre to the crater centre; Y is ignored.
     */
    private static double dist(BlockPos p, double cx, double cz) {
        double dx = p.getX() + 0.5D - cx;
        double dz = p.getZ() + 0.5D - cz;
        return Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * A Fisher–Yates shuffle driven by the game's RandomSource.
     */
    private static void shuffle(Direction[] a, RandomSource rnd) {
        for (int i = a.length - 1; i > 0; i--) {
            int j = rnd.nextInt(i + 1);
            Direction t = a[i]; a[i] = a[j]; a[j] = t;
        }
    }
}
