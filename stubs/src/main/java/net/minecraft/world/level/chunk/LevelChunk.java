// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunk (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.level.chunk;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/** A loaded chunk: its sections (bottom to top), heightmaps and biomes. */
public class LevelChunk extends ChunkAccess {
    private final Level level;
    private final ChunkPos pos;
    private final LevelChunkSection[] sections;
    private final Map<Heightmap.Types, Heightmap> heightmaps = new EnumMap<>(Heightmap.Types.class);

    /**
     * A chunk as generated: generatedSections holds, for each section from the bottom, the state
     * of each of its 16 y levels; every biome cell starts as the given biome.
     */
    public LevelChunk(Level level, ChunkPos pos, BlockState[][] generatedSections, Holder<Biome> biome) {
        this.level = level;
        this.pos = pos;
        this.sections = new LevelChunkSection[generatedSections.length];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = new LevelChunkSection(generatedSections[i], biome);
        }
        Heightmap.primeHeightmaps(this, EnumSet.allOf(Heightmap.Types.class));
    }

    public ChunkPos getPos() {
        return pos;
    }

    public int getMinBuildHeight() {
        return level.getMinBuildHeight();
    }

    public int getSectionsCount() {
        return sections.length;
    }

    public LevelChunkSection getSection(int index) {
        return sections[index];
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        int index = level.getSectionIndex(pos.getY());
        if (index < 0 || index >= sections.length) {
            return level.getBlockState(pos);
        }
        return sections[index].getBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
    }

    /** Sets the block; returns the replaced state, or null if nothing changed. */
    @Nullable
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving) {
        int index = level.getSectionIndex(pos.getY());
        if (index < 0 || index >= sections.length) {
            return null;
        }
        int x = pos.getX() & 15;
        int y = pos.getY();
        int z = pos.getZ() & 15;
        BlockState old = sections[index].setBlockState(x, y & 15, z, state);
        if (old == state) {
            return null;
        }
        for (Heightmap heightmap : heightmaps.values()) {
            heightmap.update(x, y, z, state);
        }
        return old;
    }

    public Heightmap getOrCreateHeightmapUnprimed(Heightmap.Types type) {
        return heightmaps.computeIfAbsent(type, t -> new Heightmap(this, t));
    }

    /** The y of the top block counting for the heightmap at these block x, z (one below the first free y). */
    public int getHeight(Heightmap.Types type, int x, int z) {
        return getOrCreateHeightmapUnprimed(type).getFirstAvailable(x & 15, z & 15) - 1;
    }

    /** The biome at quart (4-block cell) coordinates. */
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) {
        int minQuart = getMinBuildHeight() >> 2;
        int qy = Math.max(minQuart, Math.min(minQuart + sections.length * 4 - 1, quartY)) - minQuart;
        return sections[qy >> 2].getNoiseBiome(quartX & 3, qy & 3, quartZ & 3);
    }

    public void setUnsaved(boolean unsaved) {
    }
}
