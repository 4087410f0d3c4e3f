// Stand-in for Minecraft's net.minecraft.world.entity.projectile.ThrownPotion (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.entity.projectile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * A thrown splash potion, carrying its potion stack as synched data. On impact a water potion puts
 * out burning entities within 4 blocks and fire next to the hit; the potion then breaks.
 */
public class ThrownPotion extends ThrowableProjectile {
    private static final EntityDataAccessor<ItemStack> DATA_ITEM_STACK =
            SynchedEntityData.defineId(ThrownPotion.class, EntityDataSerializers.ITEM_STACK);

    public ThrownPotion(EntityType<? extends ThrownPotion> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_ITEM_STACK, ItemStack.EMPTY);
    }

    public ItemStack getItem() {
        return entityData.get(DATA_ITEM_STACK);
    }

    public void setItem(ItemStack stack) {
        entityData.set(DATA_ITEM_STACK, stack.copy());
    }

    @Override
    protected double getDefaultGravity() {
        return 0.05;
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        if (!level().isClientSide && isWater()) {
            BlockPos pos = result.getBlockPos().relative(result.getDirection());
            dowseFire(pos);
            for (Direction direction : new Direction[] {Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST}) {
                dowseFire(pos.relative(direction));
            }
        }
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        // Only a water potion has an impact effect here. Minecraft also applies any other potion's
        // effects around the hit, or leaves a cloud for a lingering one, plays the splash and lets
        // water hurt water-sensitive mobs; this stub does none of these.
        if (!level().isClientSide) {
            if (isWater()) {
                AABB box = getBoundingBox().inflate(4.0, 2.0, 4.0);
                for (LivingEntity entity : level().getEntitiesOfClass(LivingEntity.class, box)) {
                    if (distanceToSqr(entity) < 16.0 && entity.isOnFire() && entity.isAlive()) {
                        entity.clearFire();
                    }
                }
            }
            discard();
        }
    }

    private boolean isWater() {
        return getItem().getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY).is(Potions.WATER);
    }

    private void dowseFire(BlockPos pos) {
        // Only plain fire goes out in this stub, while Minecraft also puts out soul fire, lit
        // candles and lit campfires.
        if (level().getBlockState(pos).getBlock() == Blocks.FIRE) {
            level().removeBlock(pos, false);
        }
    }
}
