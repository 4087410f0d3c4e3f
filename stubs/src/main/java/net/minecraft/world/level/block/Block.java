// Stand-in for Minecraft's net.minecraft.world.level.block.Block (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.IdMapper;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour {
    /** Every state of every block made so far, numbered in the order the blocks were made. */
    public static final IdMapper<BlockState> BLOCK_STATE_REGISTRY = new IdMapper<>();
    /** setBlock flag: send the change to clients. */
    public static final int UPDATE_CLIENTS = 2;
    /** setBlock flag: neighbour shapes are already right, skip their shape updates. */
    public static final int UPDATE_KNOWN_SHAPE = 16;

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        this.stateDefinition = builder.create(BlockState::new);
        registerDefaultState(stateDefinition.any());
        for (BlockState state : stateDefinition.getPossibleStates()) {
            BLOCK_STATE_REGISTRY.add(state);
        }
    }

    /** A box shape given in pixels (0..16) of the block. */
    public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return Shapes.box(minX / 16.0, minY / 16.0, minZ / 16.0, maxX / 16.0, maxY / 16.0, maxZ / 16.0);
    }

    /** Whether the shape is exactly the full unit cube. */
    public static boolean isShapeFullBlock(VoxelShape shape) {
        List<AABB> boxes = shape.toAabbs();
        if (boxes.size() != 1) {
            return false;
        }
        AABB b = boxes.get(0);
        double eps = 1.0E-7;
        return b.minX <= eps && b.minY <= eps && b.minZ <= eps
                && b.maxX >= 1.0 - eps && b.maxY >= 1.0 - eps && b.maxZ >= 1.0 - eps;
    }

    /** Adds this block's properties; called once from the constructor. */
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultBlockState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultBlockState;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return stateDefinition;
    }

    public float getExplosionResistance() {
        return explosionResistance;
    }

    /** How readily fire burns this block away (0 = never), from fire's flammability table. */
    public int getFlammability(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return ((FireBlock) Blocks.FIRE).getBurnOdds(state);
    }

    @Override
    public String toString() {
        ResourceLocation key = BuiltInRegistries.BLOCK.getKey(this);
        return "Block{" + (key == null ? getClass().getSimpleName() : key.toString()) + "}";
    }
}
