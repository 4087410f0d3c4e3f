package com.project.explosive.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Debris - a thin scatter of rubble lying on the ground after an explosion.
 * <p>
 * Purely decorative: its outline is a 1-pixel sheet on the floor of the block, and it has no
 * collision (ModBlocks registers it with {@code noCollission}).
 * </p>
 */
public class DebrisBlock extends Block {

    /** Outline shape: a 1-pixel sheet covering the floor of the block */
    private static final VoxelShape SHAPE = Block.box(0.0, 0.0, 0.0, 16.0, 1.0, 16.0);

    public DebrisBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }
}
