package com.project.explosive.client.particle.fast;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.project.explosive.client.ClientCompat;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;

/**
 * Types de batch de rendu : chaque type configure l'état GL (profondeur, blend, shader, texture)
 * avant le dessin de ses particules.
 *
 * <p>Deux chemins de shader :</p>
 * <ul>
 *   <li><b>pas de shader-pack</b> → shader maison ({@link FastParticleShaders}).</li>
 *   <li><b>shader-pack actif</b> → shader de particules vanilla, fourni par le pack.</li>
 * </ul>
 */
public enum FastRenderType {

    /** Opaque + écriture de profondeur, sans blend. */
    OPAQUE {
        @Override
        public void begin() {
            RenderSystem.depthMask(true);
            RenderSystem.disableBlend();
            applyParticleShader();
            RenderSystem.setShaderTexture(0, TextureAtlas.LOCATION_PARTICLES);
        }
    },

    /** Même état GL que {@link #OPAQUE}, pour les particules éclairées. */
    LIT {
        // Same GL state as OPAQUE, kept as its own constant so particles can choose it.
        @Override
        public void begin() {
            RenderSystem.depthMask(true);
            RenderSystem.disableBlend();
            applyParticleShader();
            RenderSystem.setShaderTexture(0, TextureAtlas.LOCATION_PARTICLES);
        }
    },

    /** Additif + <b>sans</b> écriture de profondeur. */
    ADDITIVE {
        @Override
        public void begin() {
            // Depth writes are off so overlapping additive quads do not hide one another; their
            // summed colour is then independent of draw order.
            RenderSystem.depthMask(false);
            RenderSystem.enableBlend();
            RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
            applyParticleShader();
            RenderSystem.setShaderTexture(0, TextureAtlas.LOCATION_PARTICLES);
        }

        @Override
        public void end() {
            // Rétablit l'écriture de profondeur et la fonction de blend par défaut.
            RenderSystem.depthMask(true);
            // This must run after drawing, or later batches and vanilla rendering inherit the
            // disabled depth mask and additive blend.
            RenderSystem.defaultBlendFunc();
        }
    },

    /** Blend alpha standard + écriture de profondeur. */
    TRANSLUCENT {
        @Override
        public void begin() {
            // Translucent quads still write depth, so one drawn first in front hides those drawn
            // behind it later.
            RenderSystem.depthMask(true);
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            applyParticleShader();
            RenderSystem.setShaderTexture(0, TextureAtlas.LOCATION_PARTICLES);
        }
    };

    /** Choisit le shader selon qu'un shader-pack est actif ou non. */
    static void applyParticleShader() {
        // Checked on every begin(), so a shader-pack change applies from the next batch.
        if (ClientCompat.isShaderPackActive()) {
            RenderSystem.setShader(GameRenderer::getParticleShader);  // shader de particules du pack
        } else {
            RenderSystem.setShader(FastParticleShaders::get);         // shader maison
        }
    }

    /** Configure le GL (depth/blend/shader/texture). */
    public abstract void begin();

    /** Restaure l'état après le dessin. Défaut : rien. */
    public void end() {}
}
