// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkAccess (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.BlockGetter;

/** A 16x16 column of the world (LevelChunk is the loaded, full kind). */
public abstract class ChunkAccess implements BlockGetter {
}
