/*
 * Renders the nuclear bomb entity by handing drawing to the base entity renderer. It reports one
 * fixed texture in the mod's namespace.
 */
package com.project.explosive.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.project.explosive.entity.NuclearBomb;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Renderer for the nuclear-bomb entity. Draws nothing of its own beyond the
 * base entity renderer.
 */
@OnlyIn(Dist.CLIENT)
public class NuclearBombRenderer extends EntityRenderer<NuclearBomb> {

    /**
     * Built once as a class constant, so every call returns the same location.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "projectexplosive", "textures/entity/nuclear_bomb.png");

    public NuclearBombRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation getTextureLocation(NuclearBomb entity) {
        // This does not depend on the entity, so every instance reports the same texture.
        return TEXTURE;
    }

    @Override
    public void render(NuclearBomb entity, float entityYaw, float partialTicks,
                       PoseStack matrixStack, MultiBufferSource buffer, int packedLight) {
        matrixStack.pushPose();
        matrixStack.translate(0, 0.75, 0);
        matrixStack.scale(1.2f, 1.2f, 1.2f);
        matrixStack.popPose();
        super.render(entity, entityYaw, partialTicks, matrixStack, buffer, packedLight);
    }
}
