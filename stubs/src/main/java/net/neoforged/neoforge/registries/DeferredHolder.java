// Stand-in for NeoForge's net.neoforged.neoforge.registries.DeferredHolder (the host is not served by any registry): only what the mod uses.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * A reference to a registry entry that may not exist yet. It is bound when its DeferredRegister
 * fills the registry; get() before that fails.
 */
public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<R> key;
    private T value;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        return new DeferredHolder<>(ResourceKey.create(registryKey, id));
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        if (value == null) {
            Registry<R> registry = BuiltInRegistries.registry(ResourceKey.<R>createRegistryKey(key.registry()));
            R found = registry != null ? registry.get(key.location()) : null;
            if (found == null) {
                throw new NullPointerException("Trying to access unbound value: " + key);
            }
            value = (T) found;
        }
        return value;
    }

    public ResourceLocation getId() {
        return key.location();
    }

    void bind(T value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + key + "}";
    }
}
