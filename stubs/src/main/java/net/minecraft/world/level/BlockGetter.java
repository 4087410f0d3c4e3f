// Stand-in for Minecraft's net.minecraft.world.level.BlockGetter (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.level;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Something blocks can be read from (a level, a chunk). */
public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);

    /**
     * Traces the segment from the context's start to its end through the blocks it crosses and
     * returns the first block (or fluid) shape it meets, or a miss at the end point.
     */
    default BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        double dx = to.x - from.x;
        double dy = to.y - from.y;
        double dz = to.z - from.z;
        BlockHitResult miss = BlockHitResult.miss(to, nearestDirection(-dx, -dy, -dz), BlockPos.containing(to));
        if (dx == 0.0 && dy == 0.0 && dz == 0.0) {
            return miss;
        }
        int x = Mth.floor(from.x);
        int y = Mth.floor(from.y);
        int z = Mth.floor(from.z);
        int endX = Mth.floor(to.x);
        int endY = Mth.floor(to.y);
        int endZ = Mth.floor(to.z);
        int stepX = (int) Math.signum(dx);
        int stepY = (int) Math.signum(dy);
        int stepZ = (int) Math.signum(dz);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dx);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dy);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dz);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : tDeltaX * (stepX > 0 ? x + 1 - from.x : from.x - x);
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : tDeltaY * (stepY > 0 ? y + 1 - from.y : from.y - y);
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : tDeltaZ * (stepZ > 0 ? z + 1 - from.z : from.z - z);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        while (true) {
            pos.set(x, y, z);
            BlockHitResult hit = clipBlock(context, pos, from, dx, dy, dz);
            if (hit != null) {
                return hit;
            }
            if (x == endX && y == endY && z == endZ) {
                return miss;
            }
            if (tMaxX <= tMaxY && tMaxX <= tMaxZ) {
                if (tMaxX > 1.0) {
                    return miss;
                }
                x += stepX;
                tMaxX += tDeltaX;
            } else if (tMaxY <= tMaxZ) {
                if (tMaxY > 1.0) {
                    return miss;
                }
                y += stepY;
                tMaxY += tDeltaY;
            } else {
                if (tMaxZ > 1.0) {
                    return miss;
                }
                z += stepZ;
                tMaxZ += tDeltaZ;
            }
        }
    }

    /** The nearest hit of the segment with the block's and the fluid's shapes at pos, or null. */
    @Nullable
    private BlockHitResult clipBlock(ClipContext context, BlockPos pos, Vec3 from, double dx, double dy, double dz) {
        BlockState state = getBlockState(pos);
        BlockHitResult best = null;
        double bestT = Double.MAX_VALUE;
        for (VoxelShape shape : List.of(context.getBlockShape(state, this, pos),
                context.getFluidShape(state.getFluidState(), this, pos))) {
            for (AABB box : shape.toAabbs()) {
                double tMin = Double.NEGATIVE_INFINITY;
                double tMax = Double.POSITIVE_INFINITY;
                Direction face = null;
                double[] d = {dx, dy, dz};
                double[] o = {from.x, from.y, from.z};
                double[] lo = {box.minX + pos.getX(), box.minY + pos.getY(), box.minZ + pos.getZ()};
                double[] hi = {box.maxX + pos.getX(), box.maxY + pos.getY(), box.maxZ + pos.getZ()};
                boolean missed = false;
                for (int axis = 0; axis < 3 && !missed; axis++) {
                    if (Math.abs(d[axis]) < 1.0E-12) {
                        missed = o[axis] < lo[axis] || o[axis] > hi[axis];
                        continue;
                    }
                    double t1 = (lo[axis] - o[axis]) / d[axis];
                    double t2 = (hi[axis] - o[axis]) / d[axis];
                    if (t1 > t2) {
                        double swap = t1;
                        t1 = t2;
                        t2 = swap;
                    }
                    if (t1 > tMin) {
                        tMin = t1;
                        // The ray enters through the face it moves towards the box from.
                        face = d[axis] > 0
                                ? nearestDirection(axis == 0 ? -1 : 0, axis == 1 ? -1 : 0, axis == 2 ? -1 : 0)
                                : nearestDirection(axis == 0 ? 1 : 0, axis == 1 ? 1 : 0, axis == 2 ? 1 : 0);
                    }
                    tMax = Math.min(tMax, t2);
                }
                if (missed || tMax < tMin || tMax < 0.0 || tMin > 1.0) {
                    continue;
                }
                boolean inside = tMin < 0.0;
                // A segment that starts inside a box is hit exactly at its start point here, while
                // the game's VoxelShape.clip puts such an inside hit 0.001 of the segment further
                // along.
                double t = inside ? 0.0 : tMin;
                if (t < bestT) {
                    bestT = t;
                    Direction side = inside || face == null ? nearestDirection(-dx, -dy, -dz) : face;
                    best = new BlockHitResult(new Vec3(from.x + dx * t, from.y + dy * t, from.z + dz * t),
                            side, pos.immutable(), inside);
                }
            }
        }
        return best;
    }

    /** The direction closest to the given vector. */
    private static Direction nearestDirection(double x, double y, double z) {
        // The search starts below every possible score, so a zero vector gives DOWN, the first
        // value, and that is the side of the miss at 233 for a zero-length segment; the game's
        // Direction.getNearest starts from NORTH with a small positive threshold and gives NORTH
        // for a zero vector.
        Direction best = Direction.UP;
        double bestDot = Double.NEGATIVE_INFINITY;
        for (Direction direction : Direction.values()) {
            double dot = direction.getStepX() * x + direction.getStepY() * y + direction.getStepZ() * z;
            if (dot > bestDot) {
                bestDot = dot;
                best = direction;
            }
        }
        return best;
    }
}
