// Stand-in for Minecraft's net.minecraft.client.renderer.BiomeColors (the host is not served by any registry): only what the mod uses.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.ColorResolver;

/** Biome tints for block colours: the grass and foliage colour of the biome at a position. */
public class BiomeColors {
    public static final ColorResolver GRASS_COLOR_RESOLVER = (biome, x, z) -> biome.getGrassColor(x, z);
    public static final ColorResolver FOLIAGE_COLOR_RESOLVER = (biome, x, z) -> biome.getFoliageColor();

    public static int getAverageGrassColor(BlockAndTintGetter level, BlockPos pos) {
        return level.getBlockTint(pos, GRASS_COLOR_RESOLVER);
    }

    public static int getAverageFoliageColor(BlockAndTintGetter level, BlockPos pos) {
        return level.getBlockTint(pos, FOLIAGE_COLOR_RESOLVER);
    }
}
