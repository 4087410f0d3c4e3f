package com.project.explosive.environmental;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * Suppresses dropped {@link ItemEntity}s inside one or more active explosion zones.
 *
 * <p>Expired zones are cleaned up lazily inside {@code onEntityJoin}.
 */
@EventBusSubscriber(modid = "projectexplosive", bus = EventBusSubscriber.Bus.GAME)
public final class ExplosionItemSuppressor {

    private ExplosionItemSuppressor() {}

    /**
     * The radius is stored squared so the containment test needs no square root.
     */
    private static final class Zone {
        final double  x, y, z, radiusSq;
        final long    expiryGameTime;
        final ResourceKey<Level> dimension;
        Zone(double x, double y, double z, double radius, long expiry, ResourceKey<Level> dimension) {
            this.x = x; this.y = y; this.z = z;
            this.dimension      = dimension;
            this.radiusSq       = radius * radius;
            this.expiryGameTime = expiry;
        }
    }

    /**
     * Each zone suppresses items in its own dimension only. Expiry is compared with the game time
     * of the level the item joins.
     */
    private static final List<Zone> ZONES = new ArrayList<>();

    /**
     * Registers a zone to be suppressed for the given number of game-time ticks.
     * No-ops on the client.
     */
    public static void register(Level level, double x, double y, double z,
                                double radius, int durationTicks) {
        if (level.isClientSide()) return;
        // A zone stays active while the game time is at or below its expiry, so a duration of 0
        // still covers the current tick.
        ZONES.add(new Zone(x, y, z, radius, level.getGameTime() + durationTicks, level.dimension()));
    }

    /**
     * Fires when any entity is about to join the level. Cancels joining for
     * {@link ItemEntity}s inside an active zone.
     */
    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // The empty check comes first, so with no zones no entity is inspected.
        if (event.getLevel().isClientSide() || ZONES.isEmpty()) return;
        if (!(event.getEntity() instanceof ItemEntity item)) return;

        long   now     = event.getLevel().getGameTime();
        double ex      = item.getX();
        double ey      = item.getY();
        double ez      = item.getZ();
        boolean suppress = false;

        // There is no early break on a match, so every expired zone is pruned in the same pass.
        for (Iterator<Zone> it = ZONES.iterator(); it.hasNext(); ) {
            Zone z = it.next();
            if (now > z.expiryGameTime) { it.remove(); continue; }
            if (z.dimension != event.getLevel().dimension()) continue;
            double dx = ex - z.x, dy = ey - z.y, dz = ez - z.z;
            if (dx * dx + dy * dy + dz * dz <= z.radiusSq) suppress = true;
        }

        if (suppress) event.setCanceled(true);
    }
}
