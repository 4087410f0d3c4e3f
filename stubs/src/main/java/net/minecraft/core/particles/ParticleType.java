// Stand-in for Minecraft's net.minecraft.core.particles.ParticleType (the host is not served by any registry): only what the mod uses.
package net.minecraft.core.particles;

/** A kind of particle, registered in BuiltInRegistries.PARTICLE_TYPE. */
public abstract class ParticleType<T extends ParticleOptions> {
    private final boolean overrideLimiter;

    /** overrideLimiter: spawned even when the client's particle limit or distance would drop it. */
    protected ParticleType(boolean overrideLimiter) {
        this.overrideLimiter = overrideLimiter;
    }

    public boolean getOverrideLimiter() {
        return overrideLimiter;
    }
}
