// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket (the host is not served by any registry): only what the mod uses.
package net.minecraft.network.protocol.game;

import java.util.BitSet;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;

/**
 * Sends a whole chunk (blocks and biomes) to a client. The host's client shares the integrated server's
 * memory, so the packet carries the chunk itself (its light is the receiver's to recompute).
 */
public class ClientboundLevelChunkWithLightPacket implements Packet<Object> {
    private final LevelChunk chunk;

    public ClientboundLevelChunkWithLightPacket(LevelChunk chunk, LevelLightEngine lightEngine,
                                                BitSet skyChangedLightSectionFilter, BitSet blockChangedLightSectionFilter) {
        this.chunk = chunk;
    }

    public LevelChunk getChunk() {
        return chunk;
    }
}
