// Stand-in for Minecraft's net.minecraft.server.level.ServerChunkCache (the host is not served by any registry): only what the mod uses.
package net.minecraft.server.level;

import java.util.List;

import javax.annotation.Nullable;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.world.chunk.TicketController;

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

    /**
     * Loads the chunks within the view distance of each player, then unloads every other loaded
     * chunk that no ticket controller keeps forced (its blocks are kept for the next load).
     * Entities are not unloaded with their chunk here; one that touches blocks in an unloaded
     * chunk loads it again, as a block access on the server thread does.
     */
    public void tick() {
        List<ServerPlayer> players = level.players();
        for (ServerPlayer player : players) {
            int cx = player.blockPosition().getX() >> 4;
            int cz = player.blockPosition().getZ() >> 4;
            for (int x = cx - ChunkMap.VIEW_DISTANCE; x <= cx + ChunkMap.VIEW_DISTANCE; x++) {
                for (int z = cz - ChunkMap.VIEW_DISTANCE; z <= cz + ChunkMap.VIEW_DISTANCE; z++) {
                    level.getChunk(x, z);
                }
            }
        }
        LongSet forced = new LongOpenHashSet();
        for (TicketController controller : level.getServer().getTicketControllers()) {
            forced.addAll(controller.getForcedChunks(level));
        }
        for (long key : level.loadedKeys()) {
            if (!forced.contains(key) && !inView(players, ChunkPos.getX(key), ChunkPos.getZ(key))) {
                level.unload(key);
            }
        }
    }

    private static boolean inView(List<ServerPlayer> players, int chunkX, int chunkZ) {
        for (ServerPlayer player : players) {
            int dx = Math.abs((player.blockPosition().getX() >> 4) - chunkX);
            int dz = Math.abs((player.blockPosition().getZ() >> 4) - chunkZ);
            if (Math.max(dx, dz) <= ChunkMap.VIEW_DISTANCE) {
                return true;
            }
        }
        return false;
    }

    public int getLoadedChunksCount() {
        return level.loadedKeys().length;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }
}
