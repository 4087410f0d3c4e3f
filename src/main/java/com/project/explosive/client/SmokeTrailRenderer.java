package com.project.explosive.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.project.explosive.entity.SmokeTrail;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * Renderer for the smoke trail entity that draws no geometry of its own: render only delegates to
 * the base entity rendering, and the texture lookup always answers with the same fixed texture.
 */
public class SmokeTrailRenderer extends EntityRenderer<SmokeTrail> {
    
    private static final ResourceLocation INVISIBLE = ResourceLocation.fromNamespaceAndPath("projectexplosive", "textures/entity/invisible.png");
    
    public SmokeTrailRenderer(EntityRendererProvider.Context context) {
        super(context);
    }
    
    @Override
    public ResourceLocation getTextureLocation(SmokeTrail entity) {
        // Every trail gets this texture, but no code in this class draws anything with it.
        return INVISIBLE;
    }
    
    @Override
    public void render(SmokeTrail entity, float entityYaw, float partialTicks, 
                      PoseStack matrixStack, MultiBufferSource buffer, int packedLight) {
        // No model is rendered; only the base entity rendering runs
        super.render(entity, entityYaw, partialTicks, matrixStack, buffer, packedLight);
    }
}
