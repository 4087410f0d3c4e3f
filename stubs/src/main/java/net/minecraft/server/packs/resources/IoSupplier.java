// Stand-in for Minecraft's net.minecraft.server.packs.resources.IoSupplier (the host is not served by any registry): only what the mod uses.
package net.minecraft.server.packs.resources;

import java.io.IOException;

/** A supplier that may fail with an IOException (e.g. opening a resource file). */
@FunctionalInterface
public interface IoSupplier<T> {
    T get() throws IOException;
}
