// Stand-in for Minecraft's net.minecraft.server.level.ChunkMap (the host is not served by any registry): only what the mod uses.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.ChunkPos;

/** Which players see which chunks: a player sees the chunks within the view distance of its own. */
public class ChunkMap {
    /** The server's view distance, in chunks. */
    public static final int VIEW_DISTANCE = 10;

    private final ServerLevel level;

    public ChunkMap(ServerLevel level) {
        this.level = level;
    }

    /** The players that see the chunk; with boundaryOnly, only those at the edge of their view. */
    public List<ServerPlayer> getPlayers(ChunkPos pos, boolean boundaryOnly) {
        List<ServerPlayer> result = new ArrayList<>();
        for (ServerPlayer player : level.players()) {
            int distance = Math.max(Math.abs((player.blockPosition().getX() >> 4) - pos.x),
                    Math.abs((player.blockPosition().getZ() >> 4) - pos.z));
            if (boundaryOnly ? distance == VIEW_DISTANCE : distance <= VIEW_DISTANCE) {
                result.add(player);
            }
        }
        return result;
    }
}
