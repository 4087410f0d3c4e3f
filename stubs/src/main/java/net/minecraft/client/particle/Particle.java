// Stand-in for Minecraft's net.minecraft.client.particle.Particle (the host is not served by any registry): only what the mod uses.
package net.minecraft.client.particle;

/** A client-side particle: the type a provider returns (the mod's providers return none). */
public abstract class Particle {
}
