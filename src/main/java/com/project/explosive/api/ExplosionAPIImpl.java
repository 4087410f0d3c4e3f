package com.project.explosive.api;

import com.mojang.logging.LogUtils;
import com.project.explosive.entity.BigBomb;
import com.project.explosive.entity.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

import org.slf4j.Logger;

/**
 * Concrete implementation of the mod's public explosion API.
 * <p>
 * This implementation provides API access to explosion functionality by integrating
 * with the existing mod systems. It acts as a bridge between the public API and
 * internal explosion mechanics.
 * </p>
 * 
 * <h2>Current Implementation Status:</h2>
 * <p>
 * Currently, all ExplosionConfig instances are accepted but not applied: the
 * explosion is always a default BigBomb.
 * </p>
 */
public class ExplosionAPIImpl implements ExplosionAPI {
    
    private static final Logger LOGGER = LogUtils.getLogger();
    
    @Override
    public void createCustomExplosion(ServerLevel level, BlockPos center, Entity owner, ExplosionConfig config) {
        // Spawns a default BigBomb; owner and config are not passed on
        BigBomb explosionEntity = new BigBomb(ModEntities.BIG_BOMB.get(), level);
        // Centres the bomb in the block, e.g. BlockPos (10, 64, -3) becomes (10.5, 64.5, -2.5).
        explosionEntity.setPos(center.getX() + 0.5, center.getY() + 0.5, center.getZ() + 0.5);
        
        level.addFreshEntity(explosionEntity);
        // Logged at debug level, so a placement is silent under default log settings.
        LOGGER.debug("Placed API BigBomb at {} (ExplosionConfig not yet wired to entity)", center);
    }
    
    
    @Override
    public void createCustomExplosionAtEntity(ServerLevel level, Entity targetEntity, Entity owner, ExplosionConfig config) {
        // The target is snapped to the block it stands in and then re-centred, so its fractional
        // position is dropped.
        createCustomExplosion(level, targetEntity.blockPosition(), owner, config);
    }
    
    /**
     * Returns a new ExplosionConfig with default values.
     */
    @Override
    public ExplosionConfig getDefaultConfig() {
        return new ExplosionConfig();
    }
    
    /**
     * Large explosion configuration suitable for BigBomb-style explosions.
     * Returns a preset with large radii and increased particle effects.
     */
    @Override
    public ExplosionConfig getBigBombConfig() {
        // Every call builds a new config, so a caller can change the returned preset without
        // affecting later calls.
        ExplosionConfig config = new ExplosionConfig();
        config.setPrimaryShockwaveRadius(15.0);
        // In both presets the secondary radius is larger than the primary one (20 vs 15 here, 12
        // vs 8 below).
        config.setSecondaryShockwaveRadius(20.0);
        config.setMaxMultiBlocks(30);
        config.setParticleCount(100);
        config.setScreenShakeIntensity(1.5f);
        config.setScreenShakeDuration(40);
        return config;
    }
    
    /**
     * Small explosion configuration suitable for SmallBomb-style explosions.
     * Returns a preset with moderate radii and fewer particle effects.
     */
    @Override
    public ExplosionConfig getSmallBombConfig() {
        ExplosionConfig config = new ExplosionConfig();
        config.setPrimaryShockwaveRadius(8.0);
        config.setSecondaryShockwaveRadius(12.0);
        config.setMaxMultiBlocks(10);
        config.setParticleCount(30);
        config.setScreenShakeIntensity(0.8f);
        config.setScreenShakeDuration(20);
        return config;
    }
}
