package com.project.explosive.api;

import net.neoforged.fml.ModList;

/**
 * Singleton accessor for the Project Explosive API.
 *
 * <p>Usage:</p>
 * <pre>{@code
 * if (ExplosiveAPI.isAvailable()) {
 *     ExplosionAPI api = ExplosiveAPI.getAPI();
 *     api.createCustomExplosion(level, pos, owner, api.getBigBombConfig());
 * }
 * }</pre>
 */
public class ExplosiveAPI {

    private static ExplosionAPI instance;

    /**
     * Returns the active ExplosionAPI instance.
     *
     * @throws IllegalStateException if Project Explosive is not loaded
     */
    public static ExplosionAPI getAPI() {
        // The implementation is created only after the mod check passes; later calls skip the
        // ModList check and return the cached instance.
        if (instance == null) {
            if (!ModList.get().isLoaded("projectexplosive")) {
                throw new IllegalStateException("Project Explosive mod is not loaded!");
            }
            instance = new ExplosionAPIImpl();
        }
        return instance;
    }

    /**
     * Returns true if the Project Explosive mod is loaded and the API is available.
     * Returns false instead of throwing if the mod list cannot be queried.
     */
    public static boolean isAvailable() {
        try {
            // Never touches the cached instance, and any exception from the mod list query reads
            // as "not available".
            return ModList.get().isLoaded("projectexplosive");
        } catch (Exception e) {
            return false;
        }
    }
}
