// Stand-in for Minecraft's net.minecraft.world.level.BlockAndTintGetter (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/** A block view that can also answer biome tints (a level, or a render region of it). */
public interface BlockAndTintGetter extends BlockGetter {
    /** The tint the resolver picks for the biome at the position. */
    int getBlockTint(BlockPos pos, ColorResolver colorResolver);
}
