// Stand-in for Minecraft's net.minecraft.world.level.Explosion (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * An explosion: explode() finds the blocks it breaks (rays from the centre losing strength to
 * each block's resistance) and hurts and pushes the entities in reach by how exposed they are;
 * finalizeExplosion() removes those blocks and, for a fiery one, lights some of the gaps.
 */
public class Explosion {
    private final Level level;
    @Nullable
    private final Entity source;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final boolean fire;
    private final boolean destroysBlocks;
    private final RandomSource random = RandomSource.create();
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, @Nullable Entity source, double x, double y, double z, float radius,
                     boolean fire, boolean destroysBlocks) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.fire = fire;
        this.destroysBlocks = destroysBlocks;
    }

    public Vec3 center() {
        return new Vec3(x, y, z);
    }

    public void explode() {
        if (destroysBlocks) {
            collectBlocks();
        }
        double reach = radius * 2.0;
        AABB box = new AABB(x - reach - 1.0, y - reach - 1.0, z - reach - 1.0,
                x + reach + 1.0, y + reach + 1.0, z + reach + 1.0);
        Vec3 center = center();
        // Every entity in reach is hurt and pushed here, whereas the game skips entities that
        // ignore explosions and lessens the push for blast protection.
        for (Entity entity : level.getEntities(source, box)) {
            double dist = Math.sqrt(entity.distanceToSqr(center)) / reach;
            if (dist > 1.0) {
                continue;
            }
            double dx = entity.getX() - x;
            double dy = entity.getEyeY() - y;
            double dz = entity.getZ() - z;
            double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (len == 0.0) {
                continue;
            }
            double impact = (1.0 - dist) * seenPercent(center, entity);
            float damage = (float) ((int) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0));
            // The source is passed as both the causing and the direct entity, while the game names
            // the indirect source as the cause, such as whoever lit primed TNT.
            entity.hurt(level.damageSources().explosion(source, source), damage);
            entity.setDeltaMovement(entity.getDeltaMovement().add(dx / len * impact, dy / len * impact, dz / len * impact));
        }
    }

    /** Sixteen rays per cube edge out of the centre; each loses strength to the blocks it passes. */
    private void collectBlocks() {
        Set<BlockPos> found = new HashSet<>();
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 16; j++) {
                for (int k = 0; k < 16; k++) {
                    if (i != 0 && i != 15 && j != 0 && j != 15 && k != 0 && k != 15) {
                        continue;
                    }
                    double rx = i / 15.0 * 2.0 - 1.0;
                    double ry = j / 15.0 * 2.0 - 1.0;
                    double rz = k / 15.0 * 2.0 - 1.0;
                    double len = Math.sqrt(rx * rx + ry * ry + rz * rz);
                    rx /= len;
                    ry /= len;
                    rz /= len;
                    float strength = radius * (0.7F + random.nextFloat() * 0.6F);
                    double px = x;
                    double py = y;
                    double pz = z;
                    while (strength > 0.0F) {
                        BlockPos pos = BlockPos.containing(px, py, pz);
                        if (pos.getY() < level.getMinBuildHeight() || pos.getY() >= level.getMaxBuildHeight()) {
                            break;
                        }
                        BlockState state = level.getBlockState(pos);
                        if (!state.isAir() || !state.getFluidState().isEmpty()) {
                            float resistance = state.getBlock().getExplosionResistance();
                            if (!state.getFluidState().isEmpty()) {
                                resistance = Math.max(resistance, 100.0F);
                            }
                            strength -= (resistance + 0.3F) * 0.3F;
                            // Only cells that held a block are kept, so the fire pass in
                            // finalizeExplosion can light only where a block stood; the game also
                            // records air cells the ray crosses with strength left, so its fire
                            // can start in gaps that were already empty.
                            if (strength > 0.0F && !state.isAir()) {
                                found.add(pos);
                            }
                        }
                        px += rx * 0.3;
                        py += ry * 0.3;
                        pz += rz * 0.3;
                        strength -= 0.22500001F;
                    }
                }
            }
        }
        toBlow.addAll(found);
    }

    /** The share of sample points on the entity's box that see the centre with no block between. */
    private double seenPercent(Vec3 center, Entity entity) {
        AABB box = entity.getBoundingBox();
        double stepX = 1.0 / ((box.maxX - box.minX) * 2.0 + 1.0);
        double stepY = 1.0 / ((box.maxY - box.minY) * 2.0 + 1.0);
        double stepZ = 1.0 / ((box.maxZ - box.minZ) * 2.0 + 1.0);
        int seen = 0;
        int total = 0;
        for (double fx = 0.0; fx <= 1.0; fx += stepX) {
            for (double fy = 0.0; fy <= 1.0; fy += stepY) {
                for (double fz = 0.0; fz <= 1.0; fz += stepZ) {
                    Vec3 point = new Vec3(box.minX + fx * (box.maxX - box.minX), box.minY + fy * (box.maxY - box.minY),
                            box.minZ + fz * (box.maxZ - box.minZ));
                    HitResult hit = level.clip(new ClipContext(point, center, ClipContext.Block.COLLIDER,
                            ClipContext.Fluid.NONE, entity));
                    if (hit.getType() == HitResult.Type.MISS) {
                        seen++;
                    }
                    total++;
                }
            }
        }
        return total == 0 ? 0.0 : (double) seen / total;
    }

    /** Removes the blocks found by explode() (no drops) and lights a third of the gaps above solid ground if fiery. */
    public void finalizeExplosion() {
        for (BlockPos pos : toBlow) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        }
        if (fire) {
            for (BlockPos pos : toBlow) {
                if (random.nextInt(3) == 0 && level.getBlockState(pos).isAir()
                        && level.getBlockState(pos.below()).isSolid()) {
                    level.setBlock(pos, Blocks.FIRE.defaultBlockState(), 3);
                }
            }
        }
    }
}
