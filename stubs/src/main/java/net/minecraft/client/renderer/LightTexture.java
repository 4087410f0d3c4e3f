// Stand-in for Minecraft's net.minecraft.client.renderer.LightTexture (the host is not served by any registry): only what the mod uses.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;

/**
 * The 16x16 light map sampled by lit geometry: x is the block light, y the sky light. The
 * stand-in fills it once with daylight brightness (no sky darkening, flicker or gamma).
 */
public class LightTexture {
    private final DynamicTexture lightTexture;
    private final ResourceLocation lightTextureLocation = ResourceLocation.withDefaultNamespace("light_map");

    public LightTexture(TextureManager textureManager) {
        this.lightTexture = new DynamicTexture(16, 16);
        for (int sky = 0; sky < 16; sky++) {
            for (int block = 0; block < 16; block++) {
                int value = (int) (Math.max(brightness(block), brightness(sky)) * 255.0F);
                lightTexture.setPixel(block, sky, 0xFF000000 | value << 16 | value << 8 | value);
            }
        }
        textureManager.register(lightTextureLocation, lightTexture);
    }

    /** The brightness curve of a light level 0..15. */
    private static float brightness(int level) {
        float f = level / 15.0F;
        return f / (4.0F - 3.0F * f);
    }

    /** Binds the light map to sampler slot 2. */
    public void turnOnLightLayer() {
        RenderSystem.setShaderTexture(2, lightTextureLocation);
    }

    public void turnOffLightLayer() {
        RenderSystem.setShaderTexture(2, 0);
    }

    /** Block and sky light levels (0..15) packed as the light coordinates of a vertex. */
    public static int pack(int blockLight, int skyLight) {
        return blockLight << 4 | skyLight << 20;
    }
}
