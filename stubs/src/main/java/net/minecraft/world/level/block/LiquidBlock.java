// Stand-in for Minecraft's net.minecraft.world.level.block.LiquidBlock (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Water and lava blocks; LEVEL 0 is a source, 1..7 flowing, 8..15 falling. */
public class LiquidBlock extends Block {
    public static final IntegerProperty LEVEL = BlockStateProperties.LEVEL;

    private final Fluid source;
    private final Fluid flowing;

    public LiquidBlock(Fluid source, Fluid flowing, BlockBehaviour.Properties properties) {
        super(properties);
        this.source = source;
        this.flowing = flowing;
        registerDefaultState(stateDefinition.any().setValue(LEVEL, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LEVEL);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Through the inherited getCollisionShape this also makes collision always empty, unlike
        // Minecraft, which gives a source block a thin top shape for entities that can stand on
        // its fluid.
        return Shapes.empty();
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        int level = state.getValue(LEVEL);
        if (level == 0) {
            return source.defaultFluidState();
        }
        return level >= 8 ? flowing.getFlowing(8, true) : flowing.getFlowing(8 - level, false);
    }
}
