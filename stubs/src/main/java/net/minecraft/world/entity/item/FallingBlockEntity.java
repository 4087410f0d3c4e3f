// Stand-in for Minecraft's net.minecraft.world.entity.item.FallingBlockEntity (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A block falling as an entity: gravity 0.04, drag 0.98. On landing it places its block if the
 * spot is air, else drops it as an item (when dropItem); after 600 ticks in flight it is removed.
 */
public class FallingBlockEntity extends Entity {
    private BlockState blockState = Blocks.SAND.defaultBlockState();
    public int time;
    public boolean dropItem = true;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    private FallingBlockEntity(Level level, double x, double y, double z, BlockState state) {
        this(EntityType.FALLING_BLOCK, level);
        this.blockState = state;
        setPos(x, y, z);
        setDeltaMovement(0.0, 0.0, 0.0);
        setOldPosAndRot();
    }

    /** Replaces the block at pos by air and spawns it as a falling entity in the block's centre. */
    public static FallingBlockEntity fall(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity entity = new FallingBlockEntity(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, state);
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        level.addFreshEntity(entity);
        return entity;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected double getDefaultGravity() {
        return 0.04;
    }

    @Override
    public boolean isAttackable() {
        return false;
    }

    @Override
    public void tick() {
        if (blockState.isAir()) {
            discard();
            return;
        }
        time++;
        applyGravity();
        move(MoverType.SELF, getDeltaMovement());
        setDeltaMovement(getDeltaMovement().scale(0.98));
        if (level().isClientSide) {
            return;
        }
        if (onGround()) {
            BlockPos pos = blockPosition();
            if (level().getBlockState(pos).isAir()) {
                level().setBlock(pos, blockState, 3);
            } else if (dropItem) {
                Item item = Item.BY_BLOCK.get(blockState.getBlock());
                if (item != null) {
                    level().addFreshEntity(new ItemEntity(level(), getX(), getY(), getZ(), new ItemStack(item)));
                }
            }
            discard();
        } else if (time > 600) {
            discard();
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("BlockState", Block.BLOCK_STATE_REGISTRY.getId(blockState));
        tag.putInt("Time", time);
        tag.putBoolean("DropItem", dropItem);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        BlockState state = Block.BLOCK_STATE_REGISTRY.byId(tag.getInt("BlockState"));
        blockState = state != null ? state : Blocks.SAND.defaultBlockState();
        time = tag.getInt("Time");
        dropItem = tag.getBoolean("DropItem");
    }
}
