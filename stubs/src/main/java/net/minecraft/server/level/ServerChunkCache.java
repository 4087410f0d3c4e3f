// Stand-in for Minecraft's net.minecraft.server.level.ServerChunkCache (the host is not served by any registry): only what the mod uses.
package net.minecraft.server.level;

import javax.annotation.Nullable;

import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.DimensionDataStorage;

/** The server level's chunk access, the players' view of chunks, and the level's saved data. */
public class ServerChunkCache {
    public final ChunkMap chunkMap;
    private final ServerLevel level;
    private final DimensionDataStorage dataStorage;

    public ServerChunkCache(ServerLevel level, DimensionDataStorage dataStorage) {
        this.level = level;
        this.chunkMap = new ChunkMap(level);
        this.dataStorage = dataStorage;
    }

    /** The chunk, generated if needed when load is true; null if it is not loaded and load is false. */
    @Nullable
    public LevelChunk getChunk(int chunkX, int chunkZ, boolean load) {
        return load || level.hasChunk(chunkX, chunkZ) ? level.getChunk(chunkX, chunkZ) : null;
    }

    /** Loads the chunks within the view distance of each player (chunks are never unloaded here). */
    public void tick() {
        for (ServerPlayer player : level.players()) {
            int cx = player.blockPosition().getX() >> 4;
            int cz = player.blockPosition().getZ() >> 4;
            for (int x = cx - ChunkMap.VIEW_DISTANCE; x <= cx + ChunkMap.VIEW_DISTANCE; x++) {
                for (int z = cz - ChunkMap.VIEW_DISTANCE; z <= cz + ChunkMap.VIEW_DISTANCE; z++) {
                    level.getChunk(x, z);
                }
            }
        }
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }
}
