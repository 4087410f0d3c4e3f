/*
 * Removes structural blocks around an explosion in three stages, all started by blastAndCrumble.
 * It first clears every breakable block that isStructural accepts inside the blast sphere, at
 * once, with no drops and no neighbour updates. It then starts crumble passes three ticks apart
 * that drop weakly held blocks in a cube around the hole. It also runs a support flood fill, and
 * blocks with no path to an anchor are dropped or erased in capped batches starting five ticks
 * later. Each pass is a separate DelayedTaskScheduler task, and the passes share only the world
 * and, for the severed passes, one sorted position list.
 */
package com.project.explosive.util;

import com.project.explosive.particle.ModParticles;

import it.unimi.dsi.fastutil.longs.LongArrayFIFOQueue;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Immediate blast damage to structures. Blocks are removed without drops.
 *
 * Clears every structural block inside the blast sphere, then over the
 * following ticks drops loosened blocks around the hole and removes structure
 * that is no longer connected to any support.
 */
public final class BlastCrumble {

    /** Update flags for block removal: send to clients, skip neighbour updates. */
    private static final int FAST = 18;

    private BlastCrumble() {}

    /** True for any block the blast should turn into air. */
    public static boolean isStructural(BlockState s) {
        // Air and bedrock are never structural, whatever tags they carry, so the blast and both
        // collapse stages leave them in place.
        if (s.isAir()) {
            return false;
        }
        Block b = s.getBlock();
        if (b == Blocks.BEDROCK) {
            return false;
        }

        // A match in either the tag list or the explicit block list makes the block removable.
        // Anything else, such as dirt or sand, survives the blast and can act as an anchor in the
        // support scan.
        return s.is(BlockTags.PLANKS)      || s.is(BlockTags.LOGS)
                || s.is(BlockTags.WOODEN_STAIRS) || s.is(BlockTags.WOODEN_SLABS)
                || s.is(BlockTags.WOODEN_FENCES) || s.is(BlockTags.FENCE_GATES)
                || s.is(BlockTags.WOODEN_DOORS)  || s.is(BlockTags.WOODEN_TRAPDOORS)
                || s.is(BlockTags.WOOL)          || s.is(BlockTags.WOOL_CARPETS)
                || s.is(BlockTags.STONE_BRICKS)
                || s.is(BlockTags.WALLS)
                || s.is(BlockTags.STAIRS)        || s.is(BlockTags.SLABS)
                || b == Blocks.GLASS || b == Blocks.GLASS_PANE || b == Blocks.TINTED_GLASS
                || b == Blocks.BRICKS         || b == Blocks.COBBLESTONE
                || b == Blocks.MOSSY_COBBLESTONE || b == Blocks.STONE
                || b == Blocks.SMOOTH_STONE
                || b == Blocks.IRON_BARS
                || b == Blocks.BOOKSHELF
                || b == Blocks.GLOWSTONE
                || b == Blocks.NETHER_BRICKS;
    }

    /**
     * Hollows the sphere (with a little smoke for feedback), then schedules the
     * crumble passes and the removal of severed structure.
     */
    public static void blastAndCrumble(ServerLevel level, double cx, double cy, double cz, double radius) {
        // A radius below 1.0 does nothing: no blocks are cleared and no crumble or collapse pass
        // is scheduled.
        if (radius < 1.0) {
            return;
        }
        // R bounds the cube enclosing the sphere. r2 lets every distance test compare squares
        // without a root. The floored centre makes the blast cell the block that contains (cx, cy,
        // cz).
        int R = Mth.ceil(radius);
        double r2 = radius * radius;
        int bx = Mth.floor(cx);
        int by = Mth.floor(cy);
        int bz = Mth.floor(cz);

        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        BlockState air = Blocks.AIR.defaultBlockState();
        int dustBudget = 48;

        for (int dx = -R; dx <= R; dx++) {
            double dxSq = (double) dx * dx;
            if (dxSq > r2) {
                continue;
            }
            int wx = bx + dx;
            for (int dz = -R; dz <= R; dz++) {
                double hSq = dxSq + (double) dz * dz;
                if (hSq > r2) {
                    continue;
                }
                int wz = bz + dz;
                // dyMax is the sphere's half-height in this column, truncated to whole blocks.
                // With radius 3 (r2 = 9) and offset dx = 2, dz = 1 (hSq = 5), it is floor(sqrt(4))
                // = 2, so dy runs from -2 to 2.
                int dyMax = (int) Math.sqrt(r2 - hSq);
                for (int dy = -dyMax; dy <= dyMax; dy++) {
                    int wy = by + dy;
                    p.set(wx, wy, wz);
                    BlockState s = level.getBlockState(p);
                    if (!isStructural(s)) {
                        continue;
                    }
                    // A negative destroy speed marks an unbreakable block, which stays even when
                    // its type is structural.
                    if (s.getDestroySpeed(level, p) < 0f) {
                        continue;
                    }

                    // About 18 percent of cleared blocks emit one smoke particle, and the budget
                    // caps a whole blast at 48 particles, however large the sphere is.
                    if (dustBudget > 0 && level.random.nextFloat() < 0.18f) {
                        // ox and oz form the horizontal unit vector pointing away from the centre
                        // column, which gives the smoke an outward drift. The centre column gets
                        // zero so there is no division by zero. For dx = 3, dz = 4, hSq is 25 and
                        // the vector is (0.6, 0.8), so the horizontal speed becomes (0.108,
                        // 0.144).
                        double ox = (dx == 0 && dz == 0) ? 0 : dx / Math.max(1.0, Math.sqrt(hSq));
                        double oz = (dx == 0 && dz == 0) ? 0 : dz / Math.max(1.0, Math.sqrt(hSq));
                        ParticleUtil.spawnLongDistanceParticles(level, ModParticles.SMOKE_PARTICLE.get(),
                                wx + 0.5, wy + 0.5, wz + 0.5, 1,
                                ox * 0.18, 0.05 + level.random.nextDouble() * 0.06, oz * 0.18);
                        dustBudget--;
                    }

                    // Setting air directly produces no drops. Because neighbour updates are
                    // skipped, unsupported blocks outside the sphere stay where they are until the
                    // later stages reach them.
                    level.setBlock(p, air, FAST);
                }
            }
        }

        // Drop loosened blocks around the hole, then remove structure that no
        // longer connects to any support.
        scheduleCrumble(level, bx, by, bz, R + 3, 8);
        // This runs right after the sphere is cleared, so its scan sees the hole. The crumble
        // chain scheduled above (cube radius R + 3, up to 8 passes) starts three ticks out, which
        // is before the first severed pass at five ticks.
        collapseSevered(level, bx, by, bz, R);
    }

    /**
     * SEVER_SCAN_HEIGHT caps how far above the epicentre the support scan reaches. SEVER_AIR_STOP
     * is the length of the run of non-structural blocks that ends a column early.
     */
    private static final int SEVER_SCAN_HEIGHT = 96;
    private static final int SEVER_AIR_STOP = 10;
    /**
     * In each severed pass, at most SEVER_BLOCK_CAP blocks are handled and at most SEVER_FALL_CAP
     * of them become falling entities. Passes run SEVER_PASS_DELAY ticks apart.
     */
    private static final int SEVER_FALL_CAP = 40;
    private static final int SEVER_BLOCK_CAP = 400;
    private static final int SEVER_PASS_DELAY = 2;

    /**
     * Finds structural blocks around the blast that are no longer connected to
     * an anchor (the scan boundary, the bottom of the scan, or a sturdy
     * non-structural block below) and removes them in later passes.
     */
    private static void collapseSevered(ServerLevel level, int cx, int cy, int cz, int rad) {
        // hr widens the scan square two blocks past the blast radius. Blocks on its edge count as
        // anchored and stand in for whatever structure continues outside the scan.
        int hr = rad + 2;
        // The scan starts rad blocks below the epicentre and ends SEVER_SCAN_HEIGHT above it, with
        // both limits clamped to the build height. Blocks on the bottom layer count as anchored.
        int yMin = Math.max(level.getMinBuildHeight(), cy - rad);
        int yTop = Math.min(level.getMaxBuildHeight() - 1, cy + SEVER_SCAN_HEIGHT);

        // Collect structural blocks near the epicentre. A column scan stops after
        // a run of non-structural blocks above the blast.
        LongOpenHashSet structural = new LongOpenHashSet(4096);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int dx = -hr; dx <= hr; dx++) {
            int wx = cx + dx;
            for (int dz = -hr; dz <= hr; dz++) {
                int wz = cz + dz;
                int airRun = 0;
                for (int wy = yMin; wy <= yTop; wy++) {
                    p.set(wx, wy, wz);
                    if (!isStructural(level.getBlockState(p))) {
                        airRun++;
                        // The early stop applies only above the top of the sphere, so the cleared
                        // hole cannot end a column. With rad 4 and cy 64, a run of ten
                        // non-structural blocks ends the column only once wy is above 68.
                        if (airRun >= SEVER_AIR_STOP && wy > cy + rad) {
                            break;
                        }
                        continue;
                    }
                    airRun = 0;
                    structural.add(BlockPos.asLong(wx, wy, wz));
                }
            }
        }
        if (structural.isEmpty()) {
            return;
        }

        // Flood-fill support outward from the anchored blocks.
        LongOpenHashSet supported = new LongOpenHashSet(structural.size());
        LongArrayFIFOQueue queue = new LongArrayFIFOQueue();
        for (LongIterator it = structural.iterator(); it.hasNext();) {
            long k = it.nextLong();
            int x = BlockPos.getX(k), y = BlockPos.getY(k), z = BlockPos.getZ(k);
            // A block is anchored if it lies on the edge of the scan square or on the bottom
            // layer. It is also anchored if the block beneath it is outside the structural set but
            // is non-air with a sturdy top face.
            boolean anchored =
                    Math.abs(x - cx) == hr || Math.abs(z - cz) == hr || y == yMin;
            // A structural block below is not checked here, because it passes support upward
            // through the flood fill instead.
            if (!anchored && !structural.contains(BlockPos.asLong(x, y - 1, z))) {
                p.set(x, y - 1, z);
                BlockState below = level.getBlockState(p);
                anchored = !below.isAir() && below.isFaceSturdy(level, p, Direction.UP);
            }
            // supported.add returns false for a key already present, so each anchor enters the
            // queue only once.
            if (anchored && supported.add(k)) {
                queue.enqueue(k);
            }
        }
        // The fill is breadth-first through the six face neighbours and stays inside the
        // structural set. The add check enqueues each block at most once, so the fill ends after
        // at most one visit per collected block.
        while (!queue.isEmpty()) {
            long k = queue.dequeueLong();
            int x = BlockPos.getX(k), y = BlockPos.getY(k), z = BlockPos.getZ(k);
            for (Direction d : Direction.values()) {
                long n = BlockPos.asLong(x + d.getStepX(), y + d.getStepY(), z + d.getStepZ());
                if (structural.contains(n) && supported.add(n)) {
                    queue.enqueue(n);
                }
            }
        }
        // Equal sizes mean every collected block connects to an anchor, so nothing is scheduled.
        if (supported.size() == structural.size()) {
            return;
        }

        LongArrayList severed = new LongArrayList(structural.size() - supported.size());
        for (LongIterator it = structural.iterator(); it.hasNext();) {
            long k = it.nextLong();
            if (!supported.contains(k)) {
                severed.add(k);
            }
        }
        // Lowest blocks first.
        severed.sort((a, b) -> Integer.compare(BlockPos.getY(a), BlockPos.getY(b)));
        // The height-sorted list is captured by the pass and consumed through a moving index. When
        // the 400-block cap splits the work, lower blocks are handled before higher ones.
        DelayedTaskScheduler.schedule(level, 5L, () -> severedPass(level, severed, 0));
    }

    /**
     * Handles one batch of the severed list starting at index, then schedules itself for any
     * entries left. Each position is read again because the world may have changed since the scan.
     * Positions that are no longer structural, or are unbreakable, are skipped and do not count
     * toward the block cap.
     */
    private static void severedPass(ServerLevel level, LongArrayList severed, int index) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos q = new BlockPos.MutableBlockPos();
        BlockState air = Blocks.AIR.defaultBlockState();
        int falls = 0;
        int processed = 0;
        int dustBudget = 12;
        while (index < severed.size() && processed < SEVER_BLOCK_CAP) {
            long k = severed.getLong(index++);
            int x = BlockPos.getX(k), y = BlockPos.getY(k), z = BlockPos.getZ(k);
            p.set(x, y, z);
            BlockState s = level.getBlockState(p);
            if (!isStructural(s) || s.getDestroySpeed(level, p) < 0f) {
                continue;
            }
            processed++;
            // Up to 40 blocks per pass that touch air on any face fall as entities, and the rest
            // are erased. The air check reads the current world, so blocks erased or dropped
            // earlier in this pass count as openings.
            if (falls < SEVER_FALL_CAP && hasAirNeighbor(level, q, x, y, z)) {
                FallingBlockEntity.fall(level, p.immutable(), s);
                falls++;
                continue;
            }
            // Blocks that do not fall are removed without drops.
            if (dustBudget > 0 && level.random.nextFloat() < 0.10f) {
                ParticleUtil.spawnLongDistanceParticles(level, ModParticles.SMOKE_PARTICLE.get(),
                        x + 0.5, y + 0.5, z + 0.5, 1,
                        (level.random.nextDouble() - 0.5) * 0.15,
                        0.04 + level.random.nextDouble() * 0.05,
                        (level.random.nextDouble() - 0.5) * 0.15);
                dustBudget--;
            }
            level.setBlock(p, air, FAST);
        }
        // next copies the index because the lambda needs an effectively final value. The list
        // itself is shared by every pass of this collapse.
        if (index < severed.size()) {
            int next = index;
            DelayedTaskScheduler.schedule(level, SEVER_PASS_DELAY,
                    () -> severedPass(level, severed, next));
        }
    }

    /**
     * The caller passes its scratch position q so the six face checks allocate nothing. The method
     * returns on the first air face it finds.
     */
    private static boolean hasAirNeighbor(ServerLevel level, BlockPos.MutableBlockPos q,
            int x, int y, int z) {
        for (Direction d : Direction.values()) {
            q.set(x + d.getStepX(), y + d.getStepY(), z + d.getStepZ());
            if (level.getBlockState(q).isAir()) {
                return true;
            }
        }
        return false;
    }

    /**
     * passesLeft drops by one for each pass that makes something fall. The 8 passed by
     * blastAndCrumble therefore allows at most 8 crumble passes, each 3 ticks after the one
     * before.
     */
    private static void scheduleCrumble(ServerLevel level, int cx, int cy, int cz, int rad, int passesLeft) {
        if (passesLeft <= 0) {
            return;
        }
        DelayedTaskScheduler.schedule(level, 3L,
                () -> crumblePass(level, cx, cy, cz, rad, passesLeft));
    }

    /**
     * Turns structural blocks inside the cube into a {@link FallingBlockEntity}
     * when the block below is neither sturdy nor structural and they have fewer
     * than 2 horizontal structural neighbours. Another pass is scheduled while
     * blocks keep falling.
     */
    private static void crumblePass(ServerLevel level, int cx, int cy, int cz, int rad, int passesLeft) {
        final int cap = 48;     // falling blocks per pass

        int falls = 0;
        boolean any = false;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos q = new BlockPos.MutableBlockPos();

        // Layers are scanned from the bottom up. The labelled break leaves all three loops once 48
        // blocks have fallen, and the rest wait for the next pass.
        outer:
        for (int wy = cy - rad; wy <= cy + rad; wy++) {
            for (int dx = -rad; dx <= rad; dx++) {
                int wx = cx + dx;
                for (int dz = -rad; dz <= rad; dz++) {
                    int wz = cz + dz;
                    p.set(wx, wy, wz);
                    BlockState s = level.getBlockState(p);
                    if (!isStructural(s)) {
                        continue;
                    }

                    q.set(wx, wy - 1, wz);
                    BlockState below = level.getBlockState(q);
                    if (below.isFaceSturdy(level, q, Direction.UP)) {
                        continue;
                    }
                    // A structural block below keeps this one in place even when that block's top
                    // face is not sturdy.
                    if (isStructural(below)) {
                        continue;
                    }

                    // For example, a block over air with structural blocks to its east and west
                    // has 2 supports and stays. With only the east one, it falls.
                    int supports = horizontalSupports(level, q, wx, wy, wz);
                    if (supports >= 2) {
                        continue;
                    }

                    FallingBlockEntity.fall(level, p.immutable(), s);
                    any = true;
                    if (++falls >= cap) {
                        break outer;
                    }
                }
            }
        }

        // A pass that drops nothing ends the chain. Otherwise another pass follows while
        // passesLeft allows it.
        if (any) {
            scheduleCrumble(level, cx, cy, cz, rad, passesLeft - 1);
        }
    }

    /**
     * Counts how many of the four horizontal neighbours are structural, giving 0 to 4, and reuses
     * q. MutableBlockPos.set returns the position itself, so each lookup can take it inline.
     */
    private static int horizontalSupports(ServerLevel level, BlockPos.MutableBlockPos q, int wx, int wy, int wz) {
        int n = 0;
        if (isStructural(level.getBlockState(q.set(wx + 1, wy, wz)))) {
            n++;
        }
        if (isStructural(level.getBlockState(q.set(wx - 1, wy, wz)))) {
            n++;
        }
        if (isStructural(level.getBlockState(q.set(wx, wy, wz + 1)))) {
            n++;
        }
        if (isStructural(level.getBlockState(q.set(wx, wy, wz - 1)))) {
            n++;
        }
        return n;
    }
}
