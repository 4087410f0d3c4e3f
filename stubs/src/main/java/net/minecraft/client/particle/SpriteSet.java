// Stand-in for Minecraft's net.minecraft.client.particle.SpriteSet (the host is not served by any registry): only what the mod uses.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.RandomSource;

/** The sprites of a particle type, chosen by age or at random. */
public interface SpriteSet {
    TextureAtlasSprite get(int age, int lifetime);

    TextureAtlasSprite get(RandomSource random);
}
