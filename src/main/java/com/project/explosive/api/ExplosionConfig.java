package com.project.explosive.api;

/**
 * Settings for an explosion created through the {@link ExplosionAPI}.
 * <p>
 * A new config holds the same values as the small bomb preset; the setters change them one by
 * one. Each instance is independent, so changing one never affects another.
 * </p>
 */
public class ExplosionConfig {

    /** Radius in blocks of the first, destructive shockwave */
    private double primaryShockwaveRadius = 8.0;
    /** Radius in blocks of the second, wider shockwave */
    private double secondaryShockwaveRadius = 12.0;
    /** Most block clusters thrown out as MultiBlockEntities */
    private int maxMultiBlocks = 10;
    /** Number of particles spawned by the blast */
    private int particleCount = 30;
    /** Screen shake strength, 1.0 being a normal shake */
    private float screenShakeIntensity = 0.8f;
    /** Screen shake length in ticks */
    private int screenShakeDuration = 20;

    public ExplosionConfig() {
    }

    public void setPrimaryShockwaveRadius(double primaryShockwaveRadius) {
        this.primaryShockwaveRadius = primaryShockwaveRadius;
    }

    public void setSecondaryShockwaveRadius(double secondaryShockwaveRadius) {
        this.secondaryShockwaveRadius = secondaryShockwaveRadius;
    }

    public void setMaxMultiBlocks(int maxMultiBlocks) {
        this.maxMultiBlocks = maxMultiBlocks;
    }

    public void setParticleCount(int particleCount) {
        this.particleCount = particleCount;
    }

    public void setScreenShakeIntensity(float screenShakeIntensity) {
        this.screenShakeIntensity = screenShakeIntensity;
    }

    public void setScreenShakeDuration(int screenShakeDuration) {
        this.screenShakeDuration = screenShakeDuration;
    }
}
