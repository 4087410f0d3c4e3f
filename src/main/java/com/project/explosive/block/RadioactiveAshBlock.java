package com.project.explosive.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Radioactive ash - fallout that settles in layers like snow.
 * <p>
 * Each of the 1 to 8 layers is 2 pixels thick, so 8 layers fill the block. Like snow, the
 * collision box is one layer lower than the outline, so a single layer is walked through.
 * The ash decays: each random tick has a small chance to remove one layer, and the last
 * layer leaves air behind.
 * </p>
 */
public class RadioactiveAshBlock extends Block {

    /** Number of ash layers, 1 to 8 */
    public static final IntegerProperty LAYERS = IntegerProperty.create("layers", 1, 8);

    /** Highest layer count; at this count the block is a full cube */
    public static final int MAX_LAYERS = 8;

    /**
     * One random tick in this many removes a layer. With the default random tick speed a block
     * gets a random tick about every 68 seconds, so a layer lasts about 9 minutes on average
     * and a full 8-layer block about 73 minutes.
     */
    private static final int DECAY_CHANCE = 8;

    /** Shapes indexed by height in layers, 0 (empty) to 8 (full cube) */
    private static final VoxelShape[] SHAPE_BY_LAYER = new VoxelShape[MAX_LAYERS + 1];

    static {
        SHAPE_BY_LAYER[0] = Shapes.empty();
        for (int i = 1; i <= MAX_LAYERS; i++) {
            SHAPE_BY_LAYER[i] = Block.box(0.0, 0.0, 0.0, 16.0, i * 2.0, 16.0);
        }
    }

    public RadioactiveAshBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any().setValue(LAYERS, 1));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LAYERS);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE_BY_LAYER[state.getValue(LAYERS)];
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // One layer lower than the outline, so a single layer has no collision at all.
        return SHAPE_BY_LAYER[state.getValue(LAYERS) - 1];
    }

    /**
     * Radioactive decay: a small chance to lose one layer. The last layer turns into air.
     */
    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (random.nextInt(DECAY_CHANCE) != 0) return;
        int layers = state.getValue(LAYERS);
        if (layers > 1) {
            level.setBlock(pos, state.setValue(LAYERS, layers - 1), 3);
        } else {
            level.removeBlock(pos, false);
        }
    }

    /**
     * Adds one ash layer at the given position: places a single layer in air, or adds one to
     * existing ash up to the 8-layer maximum. Any other block is left as it is.
     */
    public static void addAshLayer(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof RadioactiveAshBlock) {
            int layers = state.getValue(LAYERS);
            if (layers < MAX_LAYERS) {
                level.setBlock(pos, state.setValue(LAYERS, layers + 1), 3);
            }
        } else if (state.isAir()) {
            level.setBlock(pos, ModBlocks.RADIOACTIVE_ASH.get().defaultBlockState(), 3);
        }
    }
}
