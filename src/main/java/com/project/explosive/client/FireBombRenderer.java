/*
 * Renderer for FireBomb entities that adds no model of its own. It only runs the base
 * EntityRenderer work, binding an invisible texture and forcing full block light.
 */
package com.project.explosive.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.project.explosive.entity.FireBomb;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

public class FireBombRenderer extends EntityRenderer<FireBomb> {
    private static final ResourceLocation TEXTURE_LOCATION = ResourceLocation.fromNamespaceAndPath("projectexplosive", "textures/entity/invisible.png");

    public FireBombRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation getTextureLocation(FireBomb entity) {
        return TEXTURE_LOCATION;
    }

    @Override
    protected int getBlockLightLevel(FireBomb entity, BlockPos pos) {
        return 15;
    }

    @Override
    public void render(FireBomb entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }
}
