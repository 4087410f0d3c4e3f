/*
 * Keeps square blocks of chunks force-loaded and ticking around bombs through a single NeoForge
 * ticket controller. Each entity owner has one tracked area, which forceAround moves and release
 * ends. Block-position owners get timed areas instead, which the server tick counts down and then
 * unforces. Both sets of bookkeeping are plain static collections that are cleared when the server
 * stops, and the controller's load callback removes any tickets restored with the world.
 */
package com.project.explosive.util;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.common.world.chunk.TicketController;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "projectexplosive", bus = EventBusSubscriber.Bus.GAME)
public final class BombChunkTickets {

    private BombChunkTickets() {}

    // Tickets restored on world load are all dropped.
    private static final TicketController CONTROLLER = new TicketController(
            ResourceLocation.fromNamespaceAndPath("projectexplosive", "bombs"),
            (level, helper) -> {
                // The keys are copied into a list first, so removing an owner's tickets cannot
                // disturb the collection being looped over.
                for (var owner : java.util.List.copyOf(helper.getBlockTickets().keySet())) {
                    helper.removeAllTickets(owner);
                }
                for (var owner : java.util.List.copyOf(helper.getEntityTickets().keySet())) {
                    helper.removeAllTickets(owner);
                }
            });

    public static void registerControllers(RegisterTicketControllersEvent event) {
        event.register(CONTROLLER);
    }

    private record Area(int cx, int cz, int radius) {}

    /**
     * Holds one current area per entity UUID, used to tell whether a later call moved and which
     * chunks to unforce.
     */
    private static final Map<UUID, Area> ENTITY_AREAS = new HashMap<>();

    /**
     * Forces a square of chunks (2·radius+1) wide around the owner's chunk, with ticking on;
     * radius 2 covers 5×5 = 25 chunks.
     */
    public static void forceAround(ServerLevel level, Entity owner, int radius) {
        ChunkPos center = new ChunkPos(owner.blockPosition());
        Area prev = ENTITY_AREAS.get(owner.getUUID());
        if (prev != null && prev.cx == center.x && prev.cz == center.z && prev.radius == radius) {
            return; // unchanged — skip the remove+add churn
        }
        // Acquire the new area first, then drop the parts of the old one outside it.
        for (int cx = center.x - radius; cx <= center.x + radius; cx++) {
            for (int cz = center.z - radius; cz <= center.z + radius; cz++) {
                CONTROLLER.forceChunk(level, owner, cx, cz, true, true);
            }
        }
        // Example: an old area at chunk (0,0) with radius 1, moved to (1,0) with radius 1,
        // unforces only the three chunks at cx = -1, since cx 0 and 1 lie within one chunk of the
        // new centre.
        if (prev != null) {
            releaseArea(level, owner, prev, center.x, center.z, radius);
        }
        ENTITY_AREAS.put(owner.getUUID(), new Area(center.x, center.z, radius));
    }

    public static void release(ServerLevel level, Entity owner) {
        Area prev = ENTITY_AREAS.remove(owner.getUUID());
        if (prev != null) {
            releaseArea(level, owner, prev, 0, 0, -1); // negative keep-radius => drop everything
        }
    }

    /**
     * Unforces each chunk of area that lies outside the square of keepRadius around (keepCx,
     * keepCz); a negative keepRadius keeps nothing.
     */
    private static void releaseArea(ServerLevel level, Entity owner, Area area,
                                    int keepCx, int keepCz, int keepRadius) {
        for (int cx = area.cx - area.radius; cx <= area.cx + area.radius; cx++) {
            for (int cz = area.cz - area.radius; cz <= area.cz + area.radius; cz++) {
                if (keepRadius < 0 || Math.abs(cx - keepCx) > keepRadius || Math.abs(cz - keepCz) > keepRadius) {
                    CONTROLLER.forceChunk(level, owner, cx, cz, false, true);
                }
            }
        }
    }

    /**
     * A timed area is owned by its centre block position rather than an entity, and counts
     * ticksLeft down once per server tick.
     */
    private static final class TempArea {
        final ServerLevel level;
        final BlockPos owner;
        final int cx, cz, radius;
        int ticksLeft;

        TempArea(ServerLevel level, BlockPos owner, int cx, int cz, int radius, int ticks) {
            this.level = level; this.owner = owner; this.cx = cx; this.cz = cz;
            this.radius = radius; this.ticksLeft = ticks;
        }
    }

    private static final java.util.List<TempArea> TEMP_AREAS = new java.util.ArrayList<>();

    public static void forceTemporary(ServerLevel level, BlockPos center, int radius, int ticks) {
        ChunkPos c = new ChunkPos(center);
        for (int cx = c.x - radius; cx <= c.x + radius; cx++) {
            for (int cz = c.z - radius; cz <= c.z + radius; cz++) {
                CONTROLLER.forceChunk(level, center, cx, cz, true, true);
            }
        }
        TEMP_AREAS.add(new TempArea(level, center, c.x, c.z, radius, ticks));
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (TEMP_AREAS.isEmpty()) return;
        var it = TEMP_AREAS.iterator();
        while (it.hasNext()) {
            TempArea t = it.next();
            // The counter drops before the test, so ticks of 1 or less unforce on the first server
            // tick after forceTemporary.
            if (--t.ticksLeft > 0) continue;
            for (int cx = t.cx - t.radius; cx <= t.cx + t.radius; cx++) {
                for (int cz = t.cz - t.radius; cz <= t.cz + t.radius; cz++) {
                    CONTROLLER.forceChunk(t.level, t.owner, cx, cz, false, true);
                }
            }
            it.remove();
        }
    }

    /**
     * Forced chunks are not unforced here; tickets restored with the world on a later load are
     * removed by the controller's callback.
     */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Drop our bookkeeping.
        ENTITY_AREAS.clear();
        TEMP_AREAS.clear();
    }
}
