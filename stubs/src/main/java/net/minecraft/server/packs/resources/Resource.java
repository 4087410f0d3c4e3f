// Stand-in for Minecraft's net.minecraft.server.packs.resources.Resource (the host is not served by any registry): only what the mod uses.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

/** One resource file; open() gives a fresh stream over its bytes. */
public class Resource {
    private final IoSupplier<InputStream> streamSupplier;

    public Resource(IoSupplier<InputStream> streamSupplier) {
        this.streamSupplier = streamSupplier;
    }

    public InputStream open() throws IOException {
        return streamSupplier.get();
    }
}
