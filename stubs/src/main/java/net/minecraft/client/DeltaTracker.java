// Stand-in for Minecraft's net.minecraft.client.DeltaTracker (the host is not served by any registry): only what the mod uses.
package net.minecraft.client;

/** How far the current frame is between two game ticks. */
public interface DeltaTracker {
    /** Partial tick in [0, 1); when runsNormally is false (e.g. paused) a frozen value may be returned. */
    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
