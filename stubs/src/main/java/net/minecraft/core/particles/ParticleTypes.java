// Stand-in for Minecraft's net.minecraft.core.particles.ParticleTypes (the host is not served by any registry): only what the mod uses.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** Vanilla particle types, registered into BuiltInRegistries.PARTICLE_TYPE as minecraft:<name>. */
public class ParticleTypes {
    /**
     * Unlike the game's particle types, these carry no codecs for their options, so in this stub
     * BLOCK and ENTITY_EFFECT options have no way to be encoded or sent.
     */
    public static final ParticleType<BlockParticleOption> BLOCK = register("block", new ParticleType<BlockParticleOption>(false) {
    });
    public static final SimpleParticleType BUBBLE = register("bubble", false);
    public static final SimpleParticleType CLOUD = register("cloud", false);
    public static final SimpleParticleType DAMAGE_INDICATOR = register("damage_indicator", true);
    public static final ParticleType<ColorParticleOption> ENTITY_EFFECT = register("entity_effect", new ParticleType<ColorParticleOption>(false) {
    });
    public static final SimpleParticleType EXPLOSION = register("explosion", true);
    public static final SimpleParticleType FLAME = register("flame", false);
    public static final SimpleParticleType FLASH = register("flash", false);
    public static final SimpleParticleType LAVA = register("lava", false);
    public static final SimpleParticleType LARGE_SMOKE = register("large_smoke", false);
    public static final SimpleParticleType POOF = register("poof", true);
    public static final SimpleParticleType SPIT = register("spit", true);
    public static final SimpleParticleType SPLASH = register("splash", false);
    public static final SimpleParticleType CAMPFIRE_COSY_SMOKE = register("campfire_cosy_smoke", true);
    public static final SimpleParticleType ASH = register("ash", false);
    public static final SimpleParticleType WHITE_ASH = register("white_ash", false);

    private ParticleTypes() {
    }

    private static SimpleParticleType register(String name, boolean overrideLimiter) {
        return register(name, new SimpleParticleType(overrideLimiter));
    }

    private static <T extends ParticleType<?>> T register(String name, T type) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, ResourceLocation.withDefaultNamespace(name), type);
    }
}
