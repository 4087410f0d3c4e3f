// Stand-in for Minecraft's net.minecraft.client.renderer.texture.SimpleTexture (the host is not served by any registry): only what the mod uses.
package net.minecraft.client.renderer.texture;

import java.io.IOException;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

/** A texture loaded from one PNG resource. */
public class SimpleTexture extends AbstractTexture {
    protected final ResourceLocation location;

    public SimpleTexture(ResourceLocation location) {
        this.location = location;
    }

    public void load(ResourceProvider resources) throws IOException {
        setImage(readImage(resources, location));
    }

    @Override
    public String toString() {
        return location.toString();
    }
}
