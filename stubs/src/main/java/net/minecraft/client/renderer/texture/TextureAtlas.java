// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureAtlas (the host is not served by any registry): only what the mod uses.
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Many sprite images packed into one texture. Until stitched it holds only the missing sprite,
 * which is also what getSprite gives for a name it does not hold.
 */
public class TextureAtlas extends AbstractTexture {
    private static final Logger LOGGER = LoggerFactory.getLogger(TextureAtlas.class);

    public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    public static final ResourceLocation LOCATION_PARTICLES = ResourceLocation.withDefaultNamespace("textures/atlas/particles.png");

    private final ResourceLocation location;
    private Map<ResourceLocation, TextureAtlasSprite> texturesByName = Map.of();
    private TextureAtlasSprite missingSprite;

    public TextureAtlas(ResourceLocation location) {
        this.location = location;
        pack(new LinkedHashMap<>());
    }

    public TextureAtlasSprite getSprite(ResourceLocation name) {
        TextureAtlasSprite sprite = texturesByName.get(name);
        return sprite != null ? sprite : missingSprite;
    }

    /**
     * Rebuilds the atlas from sprite names: each name ns:path is read from
     * ns:textures/[directory/]path.png. An image that cannot be read is logged and left out, so its
     * name resolves to the missing sprite.
     */
    public void stitch(ResourceProvider resources, String directory, Collection<ResourceLocation> spriteNames) {
        Map<ResourceLocation, BufferedImage> images = new LinkedHashMap<>();
        String prefix = "textures/" + (directory.isEmpty() ? "" : directory + "/");
        for (ResourceLocation name : spriteNames) {
            ResourceLocation file = ResourceLocation.fromNamespaceAndPath(name.getNamespace(), prefix + name.getPath() + ".png");
            try {
                // Each readable file becomes one sprite of its full size, so an animation strip
                // described by a .mcmeta file stays one tall sprite here, whereas the game's atlas
                // cuts such a strip into frames and shows one at a time.
                images.put(name, readImage(resources, file));
            } catch (IOException e) {
                LOGGER.warn("Using missing texture, unable to load {} for sprite {} in {}: {}", file, name, location, e.toString());
            }
        }
        pack(images);
        upload();
    }

    /** Shelf packing, tallest images first, into a power-of-two sized image. */
    private void pack(Map<ResourceLocation, BufferedImage> images) {
        List<ResourceLocation> names = new ArrayList<>(images.keySet());
        names.sort(Comparator.comparingInt((ResourceLocation n) -> images.get(n).getHeight())
                .thenComparingInt(n -> images.get(n).getWidth()).reversed());

        int size = MissingTextureAtlasSprite.SIZE;
        long area = (long) size * size;
        int maxWidth = size;
        for (BufferedImage image : images.values()) {
            area += (long) image.getWidth() * image.getHeight();
            maxWidth = Math.max(maxWidth, image.getWidth());
        }
        // No upper limit on the atlas size is checked here, whereas the game's stitcher fails with
        // an exception when the sprites do not fit in the largest texture size the GL allows.
        int atlasWidth = powerOfTwoAtLeast(Math.max(maxWidth, (int) Math.ceil(Math.sqrt(area))));

        // Place the missing sprite first, then the images on shelves.
        Map<ResourceLocation, int[]> placed = new HashMap<>();
        int x = size;
        int y = 0;
        int rowHeight = size;
        for (ResourceLocation name : names) {
            BufferedImage image = images.get(name);
            if (x + image.getWidth() > atlasWidth) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            placed.put(name, new int[] {x, y});
            x += image.getWidth();
            rowHeight = Math.max(rowHeight, image.getHeight());
        }
        int atlasHeight = powerOfTwoAtLeast(y + rowHeight);

        this.width = atlasWidth;
        this.height = atlasHeight;
        this.pixels = new int[atlasWidth * atlasHeight];
        for (int py = 0; py < size; py++) {
            for (int px = 0; px < size; px++) {
                pixels[py * atlasWidth + px] = MissingTextureAtlasSprite.pixel(px, py);
            }
        }
        Map<ResourceLocation, TextureAtlasSprite> sprites = new HashMap<>();
        for (ResourceLocation name : names) {
            BufferedImage image = images.get(name);
            int[] at = placed.get(name);
            int w = image.getWidth();
            int h = image.getHeight();
            int[] rgb = image.getRGB(0, 0, w, h, null, 0, w);
            for (int row = 0; row < h; row++) {
                System.arraycopy(rgb, row * w, pixels, (at[1] + row) * atlasWidth + at[0], w);
            }
            sprites.put(name, new TextureAtlasSprite(location, name, atlasWidth, atlasHeight, at[0], at[1], w, h));
        }
        this.missingSprite = new TextureAtlasSprite(location, MissingTextureAtlasSprite.getLocation(), atlasWidth, atlasHeight,
                0, 0, size, size);
        this.texturesByName = sprites;
    }

    private static int powerOfTwoAtLeast(int value) {
        int result = 1;
        while (result < value) {
            result <<= 1;
        }
        return result;
    }

    @Override
    public String toString() {
        return location.toString();
    }
}
