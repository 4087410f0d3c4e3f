// Stand-in for Minecraft's net.minecraft.core.particles.ParticleOptions (the host is not served by any registry): only what the mod uses.
package net.minecraft.core.particles;

/** What to spawn: a particle type plus its parameters. */
public interface ParticleOptions {
    ParticleType<?> getType();
}
