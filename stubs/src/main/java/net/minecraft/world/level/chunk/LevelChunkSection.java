// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunkSection (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.level.chunk;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A 16x16x16 part of a chunk. Until a block in it is written, its blocks are the generated
 * layers (one state per local y) and no block storage exists; biomes are 4x4x4 cells.
 */
public class LevelChunkSection {
    private final BlockState[] generated;
    private PalettedContainer<BlockState> states;
    private final PalettedContainer<Holder<Biome>> biomes;
    private int nonAirCount;

    /** A section as generated: the state of each of its 16 local y levels, and one biome. */
    public LevelChunkSection(BlockState[] generated, Holder<Biome> biome) {
        this.generated = generated;
        this.biomes = new PalettedContainer<>(2, biome);
        for (BlockState state : generated) {
            if (!state.isAir()) {
                nonAirCount += 256;
            }
        }
    }

    public BlockState getBlockState(int x, int y, int z) {
        return states == null ? generated[y & 15] : states.get(x, y, z);
    }

    /** Sets the block at local coordinates and returns the one it replaced. */
    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        if (states == null) {
            if (generated[y & 15] == state) {
                return state;
            }
            states = new PalettedContainer<>(4, generated[0]);
            for (int ly = 1; ly < 16; ly++) {
                if (generated[ly] != generated[0]) {
                    for (int lx = 0; lx < 16; lx++) {
                        for (int lz = 0; lz < 16; lz++) {
                            states.set(lx, ly, lz, generated[ly]);
                        }
                    }
                }
            }
        }
        BlockState old = states.getAndSet(x, y, z, state);
        if (old.isAir() != state.isAir()) {
            nonAirCount += state.isAir() ? -1 : 1;
        }
        return old;
    }

    public boolean hasOnlyAir() {
        return nonAirCount == 0;
    }

    public PalettedContainer<Holder<Biome>> getBiomes() {
        return biomes;
    }

    /** The biome of the 4x4x4 cell at quart (cell) coordinates 0..3. */
    public Holder<Biome> getNoiseBiome(int qx, int qy, int qz) {
        return biomes.get(qx, qy, qz);
    }
}
