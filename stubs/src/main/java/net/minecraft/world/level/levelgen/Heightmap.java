// Stand-in for Minecraft's net.minecraft.world.level.levelgen.Heightmap (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.level.levelgen;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

/**
 * For each of a chunk's 256 columns, the lowest y above every block that matches the type
 * (the "first available" height). Kept up to date as blocks change.
 */
public class Heightmap {
    private final LevelChunk chunk;
    private final Types type;
    private final int[] firstAvailable = new int[256];

    public Heightmap(LevelChunk chunk, Types type) {
        this.chunk = chunk;
        this.type = type;
        Arrays.fill(firstAvailable, chunk.getMinBuildHeight());
    }

    /** Fills the heightmaps of the given types by scanning every column of the chunk from the top. */
    public static void primeHeightmaps(LevelChunk chunk, Set<Types> types) {
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                Set<Types> left = EnumSet.copyOf(types);
                for (int i = chunk.getSectionsCount() - 1; i >= 0 && !left.isEmpty(); i--) {
                    LevelChunkSection section = chunk.getSection(i);
                    if (section.hasOnlyAir()) {
                        continue;
                    }
                    int bottom = chunk.getMinBuildHeight() + i * 16;
                    for (int y = bottom + 15; y >= bottom && !left.isEmpty(); y--) {
                        BlockState state = section.getBlockState(x, y & 15, z);
                        for (Iterator<Types> it = left.iterator(); it.hasNext(); ) {
                            Types t = it.next();
                            if (t.isOpaque().test(state)) {
                                chunk.getOrCreateHeightmapUnprimed(t).firstAvailable[x + z * 16] = y + 1;
                                it.remove();
                            }
                        }
                    }
                }
            }
        }
    }

    /** Takes a block change at chunk-local x, z into account; true if the height changed. */
    public boolean update(int x, int y, int z, BlockState state) {
        int i = (x & 15) + (z & 15) * 16;
        int height = firstAvailable[i];
        if (y <= height - 2) {
            return false;
        }
        if (type.isOpaque().test(state)) {
            if (y >= height) {
                firstAvailable[i] = y + 1;
                return true;
            }
        } else if (height - 1 == y) {
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            int minY = chunk.getMinBuildHeight();
            for (int below = y - 1; below >= minY; below--) {
                pos.set(x, below, z);
                if (type.isOpaque().test(chunk.getBlockState(pos))) {
                    firstAvailable[i] = below + 1;
                    return true;
                }
            }
            firstAvailable[i] = minY;
            return true;
        }
        return false;
    }

    /** The lowest y above the column's top matching block (the bottom of the world if none). */
    public int getFirstAvailable(int x, int z) {
        return firstAvailable[(x & 15) + (z & 15) * 16];
    }

    public enum Types {
        MOTION_BLOCKING(state -> state.blocksMotion() || !state.getFluidState().isEmpty()),
        MOTION_BLOCKING_NO_LEAVES(state -> (state.blocksMotion() || !state.getFluidState().isEmpty())
                && !(state.getBlock() instanceof LeavesBlock));

        private final Predicate<BlockState> isOpaque;

        Types(Predicate<BlockState> isOpaque) {
            this.isOpaque = isOpaque;
        }

        /** Whether a block counts for this heightmap. */
        public Predicate<BlockState> isOpaque() {
            return isOpaque;
        }
    }
}
