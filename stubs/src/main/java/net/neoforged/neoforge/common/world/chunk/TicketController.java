// Stand-in for NeoForge's net.neoforged.neoforge.common.world.chunk.TicketController (the host is not served by any registry): only what the mod uses.
package net.neoforged.neoforge.common.world.chunk;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;

/**
 * Force-loads chunks on behalf of owners (block positions or entities). The tickets of each level
 * are kept here; the host saves them with the level and hands them back through
 * {@link #restoreTickets}, which first lets the validation callback drop the stale ones.
 */
public class TicketController {
    /** Called with the tickets read back from disk, before they take effect. */
    @FunctionalInterface
    public interface LoadingValidationCallback {
        void validateTickets(ServerLevel level, TicketHelper ticketHelper);
    }

    private final ResourceLocation id;
    private final LoadingValidationCallback callback;
    private final Map<ServerLevel, TicketHelper> levels = new IdentityHashMap<>();

    public TicketController(ResourceLocation id, LoadingValidationCallback callback) {
        this.id = id;
        this.callback = callback;
    }

    public ResourceLocation id() {
        return id;
    }

    /**
     * Adds or removes the owner's ticket on chunk (chunkX, chunkZ); true if anything changed. A
     * chunk given a ticket is loaded.
     */
    public boolean forceChunk(ServerLevel level, BlockPos owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        loadIfAdded(level, chunkX, chunkZ, add);
        return update(tickets(level).blockTicketMap(), owner.immutable(), chunkX, chunkZ, add, ticking);
    }

    public boolean forceChunk(ServerLevel level, Entity owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        return forceChunk(level, owner.getUUID(), chunkX, chunkZ, add, ticking);
    }

    public boolean forceChunk(ServerLevel level, UUID owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        loadIfAdded(level, chunkX, chunkZ, add);
        return update(tickets(level).entityTicketMap(), owner, chunkX, chunkZ, add, ticking);
    }

    private static void loadIfAdded(ServerLevel level, int chunkX, int chunkZ, boolean add) {
        if (add) {
            level.getChunk(chunkX, chunkZ);
        }
    }

    private static <K> boolean update(Map<K, TicketSet> map, K owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        long chunk = ChunkPos.asLong(chunkX, chunkZ);
        if (add) {
            TicketSet set = map.computeIfAbsent(owner, k -> new TicketSet(new LongOpenHashSet(), new LongOpenHashSet()));
            return (ticking ? set.ticking() : set.nonTicking()).add(chunk);
        }
        TicketSet set = map.get(owner);
        if (set == null) {
            return false;
        }
        boolean removed = (ticking ? set.ticking() : set.nonTicking()).remove(chunk);
        if (set.isEmpty()) {
            map.remove(owner);
        }
        return removed;
    }

    /** The live tickets of this controller in the level (empty if it never forced anything there). */
    public TicketHelper getTickets(ServerLevel level) {
        return tickets(level);
    }

    /** Every chunk this controller keeps loaded in the level, ticking or not. */
    public LongSet getForcedChunks(ServerLevel level) {
        LongSet chunks = new LongOpenHashSet();
        TicketHelper helper = tickets(level);
        for (TicketSet set : helper.getBlockTickets().values()) {
            chunks.addAll(set.nonTicking());
            chunks.addAll(set.ticking());
        }
        for (TicketSet set : helper.getEntityTickets().values()) {
            chunks.addAll(set.nonTicking());
            chunks.addAll(set.ticking());
        }
        return chunks;
    }

    /**
     * Puts back tickets saved with the level: the validation callback sees them first and may
     * remove some; the rest are added to the level's tickets.
     */
    public void restoreTickets(ServerLevel level, Map<BlockPos, TicketSet> blockTickets, Map<UUID, TicketSet> entityTickets) {
        TicketHelper loaded = new TicketHelper(new HashMap<>(blockTickets), new HashMap<>(entityTickets));
        if (callback != null) {
            callback.validateTickets(level, loaded);
        }
        TicketHelper live = tickets(level);
        loaded.getBlockTickets().forEach((owner, set) -> merge(live.blockTicketMap(), owner, set));
        loaded.getEntityTickets().forEach((owner, set) -> merge(live.entityTicketMap(), owner, set));
    }

    private static <K> void merge(Map<K, TicketSet> map, K owner, TicketSet set) {
        if (set.isEmpty()) {
            return;
        }
        TicketSet target = map.computeIfAbsent(owner, k -> new TicketSet(new LongOpenHashSet(), new LongOpenHashSet()));
        target.nonTicking().addAll(set.nonTicking());
        target.ticking().addAll(set.ticking());
    }

    private TicketHelper tickets(ServerLevel level) {
        return levels.computeIfAbsent(level, l -> new TicketHelper(new HashMap<>(), new HashMap<>()));
    }
}
