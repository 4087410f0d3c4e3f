package com.project.explosive.client.particle.fast;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.util.Mth;

/**
 * Particule de test 3D « wave » : 40 s de vie, sans collisions, dérive lente. Couleur : teinte
 * calculée à chaque tick selon la position et le temps, en pleine lumière.
 */
public class FastWaveParticle extends FastParticle {
    private final float hueJitter;

    public FastWaveParticle(ClientLevel level, double x, double y, double z, SpriteSet sprites) {
        super(level, x, y, z);
        this.hasPhysics = false;
        this.friction = 1.0F;         // pas d'amortissement : vitesse constante
        // 800 ticks at 20 ticks per second.
        this.lifetime = 20 * 40;      // 40 s
        this.quadSize = 0.22F + this.random.nextFloat() * 0.38F;
        // Horizontal drift is at most 0.006 blocks per tick, about 4.8 blocks over the whole life.
        this.xd = (this.random.nextDouble() - 0.5) * 0.012;
        this.yd = (this.random.nextDouble() - 0.5) * 0.008;
        this.zd = (this.random.nextDouble() - 0.5) * 0.012;
        // ~4 % des particules reçoivent un fort décalage de teinte, les autres un léger écart.
        this.hueJitter = this.random.nextFloat() < 0.04F
                ? 0.30F + this.random.nextFloat() * 0.15F
                : (this.random.nextFloat() - 0.5F) * 0.06F;
        this.alpha = 1.0F;
        pickSprite(sprites);
        this.lightDirty = false;      // lumière fixe (voir getLightColor)
    }

    @Override
    public void tick() {
        super.tick();
        // Reset after every super.tick() so the flag stays false; light always comes from the
        // constant in getLightColor.
        this.lightDirty = false;
        float t = this.age * 0.055F;
        // Each sine lies in [-1,1], so w lies in [-3,3] and moves the hue at most ±0.255 around
        // 0.82.
        float w = Mth.sin((float) (this.x * 0.045) + t)
                + Mth.sin((float) (this.z * 0.038) - t * 0.8F)
                + Mth.sin((float) ((this.x + this.z) * 0.021 + this.y * 0.05) + t * 0.55F);
        float hue = 0.82F + w * 0.085F + this.hueJitter;
        // Keeps only the fractional part so the hue wraps into [0,1): 1.07 becomes 0.07 and -0.05
        // becomes 0.95.
        hue -= Mth.floor(hue);
        int rgb = Mth.hsvToRgb(hue, 0.85F, 1.0F);
        this.rCol = ((rgb >> 16) & 0xFF) / 255.0F;
        this.gCol = ((rgb >> 8) & 0xFF) / 255.0F;
        this.bCol = (rgb & 0xFF) / 255.0F;
    }

    @Override
    public FastRenderType getRenderType() {
        return FastRenderType.LIT;
    }

    @Override
    public int getLightColor(float partialTick) {
        // Level 15 (0xF0) in both the block-light and sky-light halves of the packed value.
        return 0xF000F0; // pleine lumière
    }

    @Override
    public double getCullDistanceSq() {
        // Squared value: 4096² = 16 777 216.
        return 4096.0 * 4096.0; // visible jusqu'à 4096 blocs
    }

    @Override
    public boolean keepVisibleAtDistance() {
        return true;
    }
}
