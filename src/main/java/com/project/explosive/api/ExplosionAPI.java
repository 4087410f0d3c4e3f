package com.project.explosive.api;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

/**
 * Public explosion API of Project Explosive, obtained through {@link ExplosiveAPI#getAPI()}.
 * <p>
 * Other mods use it to set off the mod's explosions and to get preset
 * {@link ExplosionConfig} instances to pass along.
 * </p>
 */
public interface ExplosionAPI {

    /**
     * Sets off an explosion at the given block in the given level.
     *
     * @param owner  the entity responsible for the explosion, may be null
     * @param config the explosion settings
     */
    void createCustomExplosion(ServerLevel level, BlockPos center, Entity owner, ExplosionConfig config);

    /**
     * Sets off an explosion where the target entity stands.
     *
     * @param owner  the entity responsible for the explosion, may be null
     * @param config the explosion settings
     */
    void createCustomExplosionAtEntity(ServerLevel level, Entity targetEntity, Entity owner, ExplosionConfig config);

    /** Returns a new config with default values. */
    ExplosionConfig getDefaultConfig();

    /** Returns a new config preset for a large, BigBomb-style explosion. */
    ExplosionConfig getBigBombConfig();

    /** Returns a new config preset for a small, SmallBomb-style explosion. */
    ExplosionConfig getSmallBombConfig();
}
