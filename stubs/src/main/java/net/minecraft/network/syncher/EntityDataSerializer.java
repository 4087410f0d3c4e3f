// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializer (the host is not served by any registry): only what the mod uses.
package net.minecraft.network.syncher;

/** The kind of a synched value; copies values when they are handed between server and client. */
public interface EntityDataSerializer<T> {
    T copy(T value);

    /** A serializer for immutable values, which are shared as they are. */
    static <T> EntityDataSerializer<T> forValueType() {
        return value -> value;
    }
}
