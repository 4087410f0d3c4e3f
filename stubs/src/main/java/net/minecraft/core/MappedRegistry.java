// Stand-in for Minecraft's net.minecraft.core.MappedRegistry (the host is not served by any registry): only what the mod uses.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A writable registry keeping entries in insertion order. */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /** Registers the value; a name or value registered twice is an error, as in the game. */
    public Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        // Here a null value throws IllegalArgumentException, not the game's NullPointerException,
        // and with no frozen state a late registration never fails as it does in the game.
        if (value == null) {
            throw new IllegalArgumentException("Can't register null under " + entryKey);
        }
        if (byLocation.containsKey(entryKey.location())) {
            throw new IllegalStateException("Adding duplicate key '" + entryKey + "' to registry " + key.location());
        }
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + key.location());
        }
        // The game reuses the intrusive holder a block or item made for itself; this stub always
        // makes a new one.
        Holder.Reference<T> holder = new Holder.Reference<>(entryKey);
        holder.bindValue(value);
        byLocation.put(entryKey.location(), holder);
        byValue.put(value, holder);
        return holder;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Nullable
    @Override
    public T get(ResourceLocation name) {
        Holder.Reference<T> holder = byLocation.get(name);
        return holder == null ? null : holder.value();
    }

    @Nullable
    @Override
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? null : holder.key().location();
    }

    @Override
    public boolean containsKey(ResourceLocation name) {
        return byLocation.containsKey(name);
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> entryKey) {
        if (!entryKey.registry().equals(key.location())) {
            return Optional.empty();
        }
        return Optional.ofNullable(byLocation.get(entryKey.location()));
    }

    @Override
    public Iterator<T> iterator() {
        Iterator<Holder.Reference<T>> holders = byLocation.values().iterator();
        return new Iterator<>() {
            @Override
            public boolean hasNext() {
                return holders.hasNext();
            }

            @Override
            public T next() {
                return holders.next().value();
            }
        };
    }

    @Override
    public String toString() {
        return "Registry[" + key.location() + " (" + byLocation.size() + " entries)]";
    }
}
