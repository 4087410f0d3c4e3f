// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureAtlasSprite (the host is not served by any registry): only what the mod uses.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/** One image's rectangle inside an atlas, as texture coordinates. */
public class TextureAtlasSprite {
    private final ResourceLocation name;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final float u0;
    private final float u1;
    private final float v0;
    private final float v1;

    /**
     * Unlike the game's sprite, which also carries its image contents and any animation, this one
     * holds only its rectangle in the atlas and the texture coordinates derived from it.
     */
    public TextureAtlasSprite(ResourceLocation atlasLocation, ResourceLocation name, int atlasWidth, int atlasHeight,
                              int x, int y, int width, int height) {
        this.name = name;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.u0 = (float) x / atlasWidth;
        this.u1 = (float) (x + width) / atlasWidth;
        this.v0 = (float) y / atlasHeight;
        this.v1 = (float) (y + height) / atlasHeight;
    }

    public ResourceLocation getName() {
        return name;
    }

    public float getU0() {
        return u0;
    }

    public float getU1() {
        return u1;
    }

    public float getV0() {
        return v0;
    }

    public float getV1() {
        return v1;
    }

    @Override
    public String toString() {
        return "TextureAtlasSprite{name=" + name + ", x=" + x + ", y=" + y + ", width=" + width + ", height=" + height + "}";
    }
}
