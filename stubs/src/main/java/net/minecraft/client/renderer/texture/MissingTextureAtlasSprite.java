// Stand-in for Minecraft's net.minecraft.client.renderer.texture.MissingTextureAtlasSprite (the host is not served by any registry): only what the mod uses.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/** The magenta-and-black checkerboard shown in place of a texture or sprite that could not be found. */
public final class MissingTextureAtlasSprite {
    static final int SIZE = 16;
    private static final ResourceLocation MISSING_TEXTURE_LOCATION = ResourceLocation.withDefaultNamespace("missingno");
    private static DynamicTexture missingTexture;

    private MissingTextureAtlasSprite() {
    }

    /** The sprite name of the missing image in every atlas. */
    public static ResourceLocation getLocation() {
        return MISSING_TEXTURE_LOCATION;
    }

    /** The stand-alone missing texture, registered in place of unloadable textures. */
    public static DynamicTexture getTexture() {
        if (missingTexture == null) {
            missingTexture = new DynamicTexture(SIZE, SIZE);
            for (int y = 0; y < SIZE; y++) {
                for (int x = 0; x < SIZE; x++) {
                    missingTexture.setPixel(x, y, pixel(x, y));
                }
            }
        }
        return missingTexture;
    }

    /** Magenta and black 8x8 quarters. */
    static int pixel(int x, int y) {
        return (x < SIZE / 2) ^ (y < SIZE / 2) ? 0xFFF800F8 : 0xFF000000;
    }
}
