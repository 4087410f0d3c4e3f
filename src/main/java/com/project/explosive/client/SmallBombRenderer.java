/*
 * Draws the small bomb entity: the base entity rendering runs first, then a baked model is drawn
 * with one fixed texture, lifted half a block, halved in size and turned by the yaw and the
 * entity's pitch. The model is baked once in the constructor and reused for every frame.
 */
package com.project.explosive.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.project.explosive.client.model.SmallBombModel;
import com.project.explosive.entity.SmallBomb;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class SmallBombRenderer extends EntityRenderer<SmallBomb> {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("projectexplosive", "textures/entity/stick_bomb.png");

    private final SmallBombModel model;

    public SmallBombRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Baking needs the renderer context, so the model is built here once rather than on each
        // render call.
        this.model = new SmallBombModel(context.bakeLayer(SmallBombModel.LAYER_LOCATION));
    }

    @Override
    public ResourceLocation getTextureLocation(SmallBomb entity) {
        return TEXTURE;
    }

    @Override
    public void render(SmallBomb entity, float entityYaw, float partialTicks, PoseStack matrixStack, 
                      MultiBufferSource buffer, int packedLight) {
        // Runs before the push, so the base drawing is not moved, scaled or rotated by the
        // transforms below.
        super.render(entity, entityYaw, partialTicks, matrixStack, buffer, packedLight);
        
        matrixStack.pushPose();
        
        // Scale 0.5, center on entity (offset 0.5)
        matrixStack.translate(0.0D, 0.5D, 0.0D); // Center
        matrixStack.scale(0.5F, 0.5F, 0.5F);
        
        // Apply yaw, then pitch
        matrixStack.mulPose(Axis.YP.rotationDegrees(Math.round(entityYaw)));
        // Pitch is multiplied after the yaw, so it tilts the model about its own already-turned X
        // axis.
        matrixStack.mulPose(Axis.XP.rotationDegrees(entity.getXRot()));
                      
        // White with full alpha leaves the texture untinted and opaque, and no overlay adds no
        // damage or flash tint.
        model.renderToBuffer(matrixStack, buffer.getBuffer(model.renderType(TEXTURE)), 
                           packedLight, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
        
        // Pairs with the push above so the transforms do not leak into entities drawn afterwards.
        matrixStack.popPose();
    }
}
