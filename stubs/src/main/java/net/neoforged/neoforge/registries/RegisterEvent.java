// Stand-in for NeoForge's net.neoforged.neoforge.registries.RegisterEvent (the host is not served by any registry): only what the mod uses.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;

/**
 * Posted on each mod bus once per registry, in the game's registry order; DeferredRegisters for
 * that registry add their entries when they receive it.
 */
public class RegisterEvent extends Event {
    private final ResourceKey<? extends Registry<?>> registryKey;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey) {
        this.registryKey = registryKey;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registryKey;
    }
}
