// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureManager (the host is not served by any registry): only what the mod uses.
package net.minecraft.client.renderer.texture;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All textures by location. Asking for one not registered loads it from the resources as a PNG;
 * one that cannot be loaded is logged and replaced by the missing texture.
 */
public class TextureManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(TextureManager.class);

    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();
    private final ResourceProvider resources;

    public TextureManager(ResourceProvider resources) {
        this.resources = resources;
    }

    public void register(ResourceLocation location, AbstractTexture texture) {
        byPath.put(location, texture);
    }

    public AbstractTexture getTexture(ResourceLocation location) {
        AbstractTexture texture = byPath.get(location);
        if (texture == null) {
            SimpleTexture loaded = new SimpleTexture(location);
            try {
                loaded.load(resources);
                texture = loaded;
            } catch (IOException e) {
                LOGGER.warn("Failed to load texture: {} ({})", location, e.toString());
                texture = MissingTextureAtlasSprite.getTexture();
            }
            byPath.put(location, texture);
        }
        return texture;
    }
}
