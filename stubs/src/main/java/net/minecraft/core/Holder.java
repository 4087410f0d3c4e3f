// Stand-in for Minecraft's net.minecraft.core.Holder (the host is not served by any registry): only what the mod uses.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

/** A handle to a value: either a direct value or a registry entry (Reference). */
public interface Holder<T> {
    T value();

    /** True when this holder is the registry entry with that key. */
    boolean is(ResourceKey<T> key);

    /** A holder for a value that is not (necessarily) registered. */
    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    record Direct<T>(T value) implements Holder<T> {
        @Override
        public boolean is(ResourceKey<T> key) {
            return false;
        }
    }

    /** A registry entry; MappedRegistry creates it and binds its value on registration. */
    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private T value;

        Reference(ResourceKey<T> key) {
            this.key = key;
        }

        public ResourceKey<T> key() {
            return key;
        }

        @Override
        public T value() {
            if (value == null) {
                throw new IllegalStateException("Trying to access unbound value '" + key + "'");
            }
            return value;
        }

        @Override
        public boolean is(ResourceKey<T> key) {
            return this.key == key;
        }

        void bindValue(T value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
