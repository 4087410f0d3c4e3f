// Stand-in for Minecraft's net.minecraft.client.renderer.texture.DynamicTexture (the host is not served by any registry): only what the mod uses.
package net.minecraft.client.renderer.texture;

/** A texture whose pixels are set in code (the light map, the missing-texture checkerboard). */
public class DynamicTexture extends AbstractTexture {
    public DynamicTexture(int width, int height) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public void setPixel(int x, int y, int argb) {
        pixels[y * width + x] = argb;
    }
}
