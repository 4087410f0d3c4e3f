// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent (the host is not served by any registry): only what the mod uses.
package net.neoforged.neoforge.client.event;

import java.util.Map;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.neoforged.bus.api.Event;

/** Mod-bus event: particle providers by type, put in the host's map. */
public class RegisterParticleProvidersEvent extends Event {
    private final Map<ParticleType<?>, ParticleEngine.SpriteParticleRegistration<?>> registrations;

    public RegisterParticleProvidersEvent(Map<ParticleType<?>, ParticleEngine.SpriteParticleRegistration<?>> registrations) {
        this.registrations = registrations;
    }

    /** The provider is made later from the sprites named in the type's particle definition. */
    public <T extends ParticleOptions> void registerSpriteSet(ParticleType<T> type,
            ParticleEngine.SpriteParticleRegistration<T> registration) {
        registrations.put(type, registration);
    }
}
