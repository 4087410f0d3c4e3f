/*
 * Static helpers for explosion effects on the world. They find the ground height near a point,
 * turn blocks into "dead" variants or into launched falling blocks, damage and push entities with
 * a distance falloff, and clear plants from an area. The methods keep no shared state and draw all
 * randomness from `level.random`. `isSolidBlock` is the common ground test for
 * `isNearSolidGround`, and `findTerrainHeight` repeats the same test inline. `getDeadBlockVariant`
 * feeds `transformBlockToDeadBlock` and `isVegetation` feeds `destroyVegetationInArea`.
 * `damageEntitiesAt` can share a caller-owned set of entity ids across repeated calls.
 */
package com.project.explosive.util;

import com.project.explosive.block.ModBlocks;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 爆炸工具类，提供高度计算、方块转换、实体伤害等通用方法
 */
public class ExplosionUtil {

    /**
     * 精确查找地形表面高度
     * 从指定起始位置向上或向下搜索，找到第一个固体方块的顶部
     */
    public static double findTerrainHeight(Level level, double x, double startY, double z) {
        // The block containing the start point is floored from the doubles, and it is never tested
        // by either loop.
        BlockPos pos = BlockPos.containing(x, startY, z);
        BlockPos checkAbove = pos;

        // 向上搜索10格寻找方块
        for (int i = 0; i < 10; i++) {
            // The upward scan runs first and checks pos+1 through pos+10, so a solid block above
            // wins over ground below. Example: start y=64.3 gives pos y=64, and a solid block at
            // y=66 returns 67.0, the top face of that block.
            checkAbove = checkAbove.above();
            if (isSolidBlock(level, checkAbove)) {
                return checkAbove.getY() + 1.0;
            }
        }

        // 向下搜索50格寻找方块
        BlockPos searchPos = pos;
        // The downward scan checks pos-1 through pos-50 with the same test as `isSolidBlock`,
        // written inline, and returns the top face of the first hit.
        for (int i = 0; i < 50; i++) {
            searchPos = searchPos.below();
            BlockState state = level.getBlockState(searchPos);
            if (!state.isAir() && state.blocksMotion() && state.getBlock() != Blocks.BEDROCK) {
                return searchPos.getY() + 1.0;
            }
        }

        // Fallback when nothing solid lies within 10 blocks above or 50 below.
        return startY + 1.0;
    }

    /**
     * 检查指定位置是否为固体方块
     */
    public static boolean isSolidBlock(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Bedrock counts as not solid here, and so do air and any state that reports it does not
        // block motion.
        return !state.isAir() && state.blocksMotion() && state.getBlock() != Blocks.BEDROCK;
    }

    /**
     * 将活方块转换为对应的死方块
     */
    public static BlockState getDeadBlockVariant(BlockState originalState) {
        // Matching is done by substring on the lowercased `toString` of the block, so the order of
        // the checks decides overlaps. For example, a name containing both "stone" and "sand"
        // skips the stone rule and reaches the sand rule.
        String blockName = originalState.getBlock().toString().toLowerCase();

        // 泥土、草方块类 -> 死土
        if (blockName.contains("grass_block") || blockName.contains("dirt") ||
                blockName.contains("podzol") || blockName.contains("mycelium") ||
                blockName.contains("farmland") || blockName.contains("path")) {
            // "path" also matches any block whose name contains that word, such as a dirt path.
            return ModBlocks.DEAD_DIRT.get().defaultBlockState();
        }

        // 原木类 -> 死木
        if (blockName.contains("log") || blockName.contains("wood") ||
                blockName.contains("stem")) {
            // "stem" and "wood" widen this beyond logs to any block name containing those words.
            return ModBlocks.DEAD_OAK_LOG.get().defaultBlockState();
        }

        // 木板类 -> 死木板
        if (blockName.contains("planks")) {
            return ModBlocks.DEAD_OAK_PLANKS.get().defaultBlockState();
        }

        // 石头类 -> 圆石
        if (blockName.contains("stone") && !blockName.contains("sand")) {
            // A cobblestone input maps to the cobblestone default state, which is the same
            // instance when the input is already that state. `transformBlockToDeadBlock` then sees
            // no change.
            return Blocks.COBBLESTONE.defaultBlockState();
        }

        // 沙子类保持不变
        if (blockName.contains("sand")) {
            // Both remaining branches return the very same instance, which lets the caller detect
            // "no conversion" by reference comparison.
            return originalState;
        }

        // 默认保持原状
        return originalState;
    }

    /**
     * 将方块转换为对应的死方块（根据概率）
     */
    public static boolean transformBlockToDeadBlock(ServerLevel level, double x, double y, double z, float probability) {
        // `nextFloat` is in [0,1), so with a probability of 0.3 about 30% of calls continue, and a
        // probability of 1 or more always continues.
        if (level.random.nextFloat() > probability) {
            return false;
        }

        BlockPos pos = BlockPos.containing(x, y, z);
        BlockState currentState = level.getBlockState(pos);

        // Air, bedrock, and any block holding a fluid (waterlogged blocks included) are left
        // untouched.
        if (currentState.isAir() || !currentState.getFluidState().isEmpty() || currentState.getBlock() == Blocks.BEDROCK) {
            return false;
        }

        BlockState deadVariant = getDeadBlockVariant(currentState);
        // This is a reference comparison. It relies on `getDeadBlockVariant` returning the input
        // instance when no rule applies.
        if (deadVariant != currentState) {
            // Flag 3 notifies neighbours and sends the change to clients.
            level.setBlock(pos, deadVariant, 3);
            return true;
        }

        return false;
    }

    /**
     * 将方块转换为重力方块
     */
    public static net.minecraft.world.entity.item.FallingBlockEntity transformBlockToFallingBlock(
            ServerLevel level, double x, double y, double z, float probability) {

        // A miss on the roll returns null, so callers must handle a null entity.
        if (level.random.nextFloat() > probability) {
            return null;
        }

        BlockPos pos = BlockPos.containing(x, y, z);
        BlockState state = level.getBlockState(pos);

        // A negative destroy speed marks an unbreakable block, so such blocks are skipped along
        // with air, fluids and bedrock.
        if (state.isAir() || !state.getFluidState().isEmpty() || state.getBlock() == Blocks.BEDROCK || state.getDestroySpeed(level, pos) < 0) {
            return null;
        }

        // 移除原方块
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);

        // 创建重力方块实体
        net.minecraft.world.entity.item.FallingBlockEntity fallingBlock =
                net.minecraft.world.entity.item.FallingBlockEntity.fall(level, pos, state);

        // The launch velocity is applied only when an entity was actually created.
        if (fallingBlock != null) {
            // The horizontal launch speed per axis is in [-0.15, 0.15) and the vertical speed is
            // in [0.2, 0.7), so blocks always start moving upward.
            double vx = (level.random.nextDouble() - 0.5) * 0.3;
            double vy = level.random.nextDouble() * 0.5 + 0.2;
            double vz = (level.random.nextDouble() - 0.5) * 0.3;
            fallingBlock.setDeltaMovement(vx, vy, vz);
        }

        return fallingBlock;
    }

    /**
     * 对指定位置的实体造成伤害和击退效果
     */
    public static void damageEntitiesAt(ServerLevel level, Vec3 position, float baseDamage,
                                        BlockPos originPos, double maxDistance,
                                        Set<Integer> entitiesHit, DamageSource damageSource, boolean setFire) {
        // A fixed 6×6×6 box around `position`, whatever `maxDistance` is.
        AABB damageBox = new AABB(
                position.x - 3, position.y - 3, position.z - 3,
                position.x + 3, position.y + 3, position.z + 3
        );

        // With a null exclusion, every entity type in the box is returned, so items and
        // projectiles also get knockback even though only living entities take damage.
        List<Entity> entities = level.getEntities(null, damageBox);

        for (Entity entity : entities) {
            // The id set lets repeated calls during one blast hit each entity at most once. The id
            // is recorded before any damage, and a null set turns deduplication off.
            if (entitiesHit != null && entitiesHit.contains(entity.getId())) {
                continue;
            }

            if (entitiesHit != null) {
                entitiesHit.add(entity.getId());
            }

            // Falloff and push direction are measured from the centre of `originPos`, not from
            // `position`.
            double dx = entity.getX() - (originPos.getX() + 0.5);
            double dy = entity.getY() - (originPos.getY() + 0.5);
            double dz = entity.getZ() - (originPos.getZ() + 0.5);
            double distanceFromOrigin = Math.sqrt(dx * dx + dy * dy + dz * dz);

            // The factor is clamped below at 0.2 and reaches 1 at the origin. Example: with
            // maxDistance 20, a distance of 5 gives 0.75, so baseDamage 10 becomes 7.5, while a
            // distance of 18 gives 0.1, which is clamped to 0.2.
            float distanceFactor = (float) Math.max(0.2, 1.0 - (distanceFromOrigin / maxDistance));
            float finalDamage = baseDamage * distanceFactor;

            if (entity instanceof LivingEntity livingEntity) {
                livingEntity.hurt(damageSource, finalDamage);

                if (setFire) {
                    // Burn time scales with the same factor (a factor of 0.75 gives 150 ticks) and
                    // only ever lengthens an existing fire.
                    int fireTicks = (int) (200 * distanceFactor);
                    if (fireTicks > livingEntity.getRemainingFireTicks()) {
                        livingEntity.setRemainingFireTicks(fireTicks);
                    }
                }
            }

            // This skips entities exactly at the origin centre, where normalising a zero vector
            // would give no direction.
            if (distanceFromOrigin > 0.001) {
                Vec3 direction = new Vec3(dx, dy, dz).normalize();
                // The push is added to current motion. At a factor of 0.75 the horizontal strength
                // is 1.125, and the vertical part is halved plus a fixed 0.3 lift.
                double knockbackStrength = 1.5 * distanceFactor;
                entity.setDeltaMovement(entity.getDeltaMovement().add(
                        direction.x * knockbackStrength,
                        direction.y * knockbackStrength * 0.5 + 0.3,
                        direction.z * knockbackStrength
                ));
            }
        }
    }

    /**
     * 检查方块是否是植物/草类方块
     */
    public static boolean isVegetation(BlockState state) {
        // 检查方块标签
        if (state.is(BlockTags.FLOWERS)) return true;
        // Tag checks run first; the name fallback below catches blocks outside these tags.
        if (state.is(BlockTags.SAPLINGS)) return true;
        if (state.is(BlockTags.SMALL_FLOWERS)) return true;
        if (state.is(BlockTags.TALL_FLOWERS)) return true;

        // Any block whose lowercased name contains one of these words counts, and "bush" already
        // covers "dead_bush".
        String blockId = state.getBlock().toString().toLowerCase();
        return blockId.contains("flower") ||
                blockId.contains("sapling") ||
                blockId.contains("dead_bush") ||
                blockId.contains("seagrass") ||
                blockId.contains("mushroom") ||
                blockId.contains("fungus") ||
                blockId.contains("fern") ||
                blockId.contains("bush");
    }

    /**
     * 检查指定位置是否在地面附近
     */
    public static boolean isNearSolidGround(Level level, double x, double y, double z, int checkDistance) {
        // The start block itself is included, so checkDistance 3 tests y, y-1 and y-2. A value of
        // 0 or less always returns false.
        BlockPos pos = BlockPos.containing(x, y, z);
        for (int i = 0; i < checkDistance; i++) {
            BlockPos checkPos = pos.below(i);
            if (isSolidBlock(level, checkPos)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 清除指定区域内的植物/草类方块
     */
    public static void destroyVegetationInArea(ServerLevel level, double centerX, double centerY, double centerZ, int radius) {
        // One mutable position is reused for every sample, so no new position is allocated per
        // block.
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        // Columns are sampled every 2 blocks from -radius, so radius 4 visits x = -4, -2, 0, 2, 4.
        // Only samples inside the circle x²+z² ≤ radius² are used, and the skipped columns are
        // left unchecked.
        for (int x = -radius; x <= radius; x += 2) {
            for (int z = -radius; z <= radius; z += 2) {
                if (x * x + z * z <= radius * radius) {
                    // Each column is checked from one block below the centre height to two above.
                    for (int y = -1; y <= 2; y++) {
                        // Floored, so negative coordinates land on the right block.
                        pos.set(Mth.floor(centerX + x), Mth.floor(centerY + y), Mth.floor(centerZ + z));
                        BlockState state = level.getBlockState(pos);

                        // Short grass is tested by identity because its name contains none of the
                        // words in the `isVegetation` fallback list.
                        if (state.is(net.minecraft.world.level.block.Blocks.SHORT_GRASS) ||
                                isVegetation(state)) {
                            // The `UPDATE_CLIENTS` flag sends the change to clients without
                            // notifying neighbouring blocks.
                            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                        }
                    }
                }
            }
        }
    }
}
