/*
 * Renderer for FireTrail entities that adds no geometry of its own. It names a particle texture
 * and forces full block light while the base EntityRenderer does all the drawing.
 */
package com.project.explosive.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.project.explosive.entity.FireTrail;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

public class FireTrailRenderer extends EntityRenderer<FireTrail> {
    private static final ResourceLocation TEXTURE_LOCATION = ResourceLocation.fromNamespaceAndPath("projectexplosive", "textures/particle/particle.png");

    public FireTrailRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation getTextureLocation(FireTrail entity) {
        return TEXTURE_LOCATION;
    }

    @Override
    protected int getBlockLightLevel(FireTrail entity, BlockPos pos) {
        return 15;
    }

    @Override
    public void render(FireTrail entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }
}
