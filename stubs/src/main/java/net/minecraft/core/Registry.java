// Stand-in for Minecraft's net.minecraft.core.Registry (the host is not served by any registry): only what the mod uses.
package net.minecraft.core;

import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Named entries of one kind (blocks, items, ...), iterated in registration order. */
public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    @Nullable
    T get(ResourceLocation name);

    @Nullable
    ResourceLocation getKey(T value);

    boolean containsKey(ResourceLocation name);

    Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key);

    default Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) {
        return getHolder(key).orElseThrow(() -> new IllegalStateException("Missing key in " + key() + ": " + key));
    }

    /** Adds the value under the name; the registry must be a writable MappedRegistry. */
    static <V, T extends V> T register(Registry<V> registry, ResourceLocation name, T value) {
        if (!(registry instanceof MappedRegistry<V> writable)) {
            throw new IllegalStateException("Registry " + registry.key() + " is not writable");
        }
        writable.register(ResourceKey.create(registry.key(), name), value);
        return value;
    }
}
