// Stand-in for Minecraft's net.minecraft.world.level.block.BushBlock (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** A small plant standing on the ground (grass, ferns, crops, bushes). */
public abstract class BushBlock extends Block {
    protected BushBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
