package com.project.explosive.client.particle.fast;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

/**
 * Façade du moteur de particules maison ({@link FastParticleEngine}).
 */
public final class FastParticles {

    private FastParticles() {}

    /** Ajoute une particule au moteur. */
    public static void spawn(FastParticle particle) {
        FastParticleEngine.INSTANCE.add(particle);
    }

    /** Nombre de particules vivantes dans le moteur. */
    public static int liveCount() {
        return FastParticleEngine.INSTANCE.getParticleCount();
    }

    /**
     * Construit un {@link SpriteSet} à partir de textures de l'atlas des particules. Les sprites
     * sont résolus paresseusement au premier accès puis mis en cache.
     */
    public static SpriteSet spriteSet(ResourceLocation... textures) {
        return new AtlasSpriteSet(textures);
    }

    /**
     * Sprites are looked up on the first get rather than in the constructor, so a set can be built
     * in a static field before the particle atlas exists. They are cached until the atlas holds
     * other sprites (after a resource reload).
     */
    private static final class AtlasSpriteSet implements SpriteSet {
        private final ResourceLocation[] ids;
        private net.minecraft.client.renderer.texture.TextureAtlasSprite[] sprites;

        AtlasSpriteSet(ResourceLocation[] ids) {
            // The array is kept as given and must hold at least one id; with none, both get
            // methods fail on the index.
            this.ids = ids;
        }

        private net.minecraft.client.renderer.texture.TextureAtlasSprite[] resolve() {
            net.minecraft.client.renderer.texture.TextureAtlas atlas =
                    (net.minecraft.client.renderer.texture.TextureAtlas)
                            Minecraft.getInstance().getTextureManager()
                                    .getTexture(net.minecraft.client.renderer.texture.TextureAtlas.LOCATION_PARTICLES);
            // A resource reload restitches the atlas with new sprites: look them up again then.
            if (sprites == null || sprites[0] != atlas.getSprite(ids[0])) {
                net.minecraft.client.renderer.texture.TextureAtlasSprite[] arr =
                        new net.minecraft.client.renderer.texture.TextureAtlasSprite[ids.length];
                for (int i = 0; i < ids.length; i++) {
                    arr[i] = atlas.getSprite(ids[i]);
                }
                sprites = arr;
            }
            return sprites;
        }

        @Override
        public net.minecraft.client.renderer.texture.TextureAtlasSprite get(int age, int lifetime) {
            var arr = resolve();
            // Age maps linearly onto frames. lifetime + 1 keeps age == lifetime below length, and
            // min clamps older ages. With 4 sprites and lifetime 99, age 50 gives 200 / 100 =
            // frame 2.
            return arr[Math.min(age * arr.length / (lifetime + 1), arr.length - 1)];
        }

        @Override
        public net.minecraft.client.renderer.texture.TextureAtlasSprite get(RandomSource random) {
            var arr = resolve();
            return arr[random.nextInt(arr.length)];
        }
    }
}
