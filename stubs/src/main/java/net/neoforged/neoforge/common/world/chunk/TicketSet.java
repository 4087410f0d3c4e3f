// Stand-in for NeoForge's net.neoforged.neoforge.common.world.chunk.TicketSet (the host is not served by any registry): only what the mod uses.
package net.neoforged.neoforge.common.world.chunk;

import it.unimi.dsi.fastutil.longs.LongSet;

/** The chunks (as ChunkPos longs) one owner keeps loaded: plain force tickets and ticking ones. */
public record TicketSet(LongSet nonTicking, LongSet ticking) {
    public boolean isEmpty() {
        return nonTicking.isEmpty() && ticking.isEmpty();
    }
}
