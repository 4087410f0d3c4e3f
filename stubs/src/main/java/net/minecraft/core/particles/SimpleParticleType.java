// Stand-in for Minecraft's net.minecraft.core.particles.SimpleParticleType (the host is not served by any registry): only what the mod uses.
package net.minecraft.core.particles;

/** A particle type without parameters: the type is its own options. */
public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    public SimpleParticleType(boolean overrideLimiter) {
        super(overrideLimiter);
    }

    @Override
    public SimpleParticleType getType() {
        return this;
    }
}
