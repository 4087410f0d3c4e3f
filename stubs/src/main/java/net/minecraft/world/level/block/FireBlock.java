// Stand-in for Minecraft's net.minecraft.world.level.block.FireBlock (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.level.block;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Fire; it also keeps the table of how flammable each block is. */
public class FireBlock extends Block {
    private static final VoxelShape SHAPE = Block.box(0.0, 0.0, 0.0, 16.0, 1.0, 16.0);

    private final Map<Block, Integer> igniteOdds = new IdentityHashMap<>();
    private final Map<Block, Integer> burnOdds = new IdentityHashMap<>();

    public FireBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    /** How readily the block catches fire (igniteOdds) and burns away (burnOdds); 0 = never. */
    public void setFlammable(Block block, int ignite, int burn) {
        igniteOdds.put(block, ignite);
        burnOdds.put(block, burn);
    }

    public int getBurnOdds(BlockState state) {
        return burnOdds.getOrDefault(state.getBlock(), 0);
    }
}
