// Stand-in for NeoForge's net.neoforged.neoforge.event.level.ChunkEvent (the host is not served by any registry): only what the mod uses.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkAccess;

/** Base of the events about one chunk of a level. */
public abstract class ChunkEvent extends LevelEvent {
    private final ChunkAccess chunk;

    protected ChunkEvent(ChunkAccess chunk, Level level) {
        super(level);
        this.chunk = chunk;
    }

    public ChunkAccess getChunk() {
        return chunk;
    }

    /** Posted when a chunk has been loaded into a level. */
    public static class Load extends ChunkEvent {
        public Load(ChunkAccess chunk, Level level, boolean newChunk) {
            super(chunk, level);
        }
    }
}
