package com.project.explosive.client.particle.fast;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SpriteSet;

/**
 * Particule de TEST (stress-test des particules rapides) — n'importe quelle particule peut
 * hériter de {@link FastParticle} pareil et choisir son {@link FastRenderType}.
 */
public class FastTestParticle extends FastParticle {

    public FastTestParticle(ClientLevel level,
                            double x, double y, double z, double xd, double yd, double zd,
                            SpriteSet sprites) {
        super(level, x, y, z);
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
        // Lives 100 to 299 ticks.
        this.lifetime = 100 + this.random.nextInt(200);
        this.gravity = 0.08F;
        this.friction = 0.985F;
        this.quadSize = 0.4F + this.random.nextFloat() * 1.4F; // 0.4 .. 1.8 (irrégulier)
        // Brightness is 0.35..0.85. The red boost can reach about 0.89, still below 1.
        float b = 0.35F + this.random.nextFloat() * 0.5F;
        this.rCol = b * 1.05F;          // gris avec une pointe de chaleur
        this.gCol = b;
        this.bCol = b * 0.9F;
        this.alpha = 0.9F;
        pickSprite(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        // Fondu sur les 30 derniers ticks de vie.
        int remaining = this.lifetime - this.age;
        // Alpha falls linearly from 0.9 to 0 over the last 30 ticks; 15 ticks left gives 0.45.
        if (remaining < 30) {
            this.alpha = 0.9F * remaining / 30.0F;
        }
    }
}
