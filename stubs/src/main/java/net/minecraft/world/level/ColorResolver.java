// Stand-in for Minecraft's net.minecraft.world.level.ColorResolver (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.level;

import net.minecraft.world.level.biome.Biome;

/** Picks a tint colour (0xRRGGBB) from the biome at a column. */
@FunctionalInterface
public interface ColorResolver {
    int getColor(Biome biome, double x, double z);
}
