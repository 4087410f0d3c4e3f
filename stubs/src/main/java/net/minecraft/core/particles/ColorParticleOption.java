// Stand-in for Minecraft's net.minecraft.core.particles.ColorParticleOption (the host is not served by any registry): only what the mod uses.
package net.minecraft.core.particles;

/** A particle tinted with a colour (e.g. ParticleTypes.ENTITY_EFFECT). Components are 0..1. */
public class ColorParticleOption implements ParticleOptions {
    private final ParticleType<ColorParticleOption> type;

    private ColorParticleOption(ParticleType<ColorParticleOption> type, float red, float green, float blue, float alpha) {
        this.type = type;
    }

    /** An opaque colour. */
    public static ColorParticleOption create(ParticleType<ColorParticleOption> type, float red, float green, float blue) {
        return new ColorParticleOption(type, red, green, blue, 1.0F);
    }

    @Override
    public ParticleType<ColorParticleOption> getType() {
        return type;
    }
}
