// Stand-in for Minecraft's net.minecraft.client.color.block.BlockColor (the host is not served by any registry): only what the mod uses.
package net.minecraft.client.color.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

/** Tint of a block's tinted faces as 0xAARRGGBB; level and pos are null when drawn outside a level. */
@FunctionalInterface
public interface BlockColor {
    int getColor(BlockState state, BlockAndTintGetter level, BlockPos pos, int tintIndex);
}
