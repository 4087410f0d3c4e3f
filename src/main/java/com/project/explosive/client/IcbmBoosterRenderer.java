/*
 * Draws the booster entity with the big-bomb model and the stick-bomb texture, tumbling it about
 * all three axes at rates driven by its age in ticks. Each frame's transforms are pushed and
 * popped inside render, and culling is bypassed so the model is always submitted.
 */
package com.project.explosive.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.project.explosive.client.model.BigBombModel;
import com.project.explosive.entity.IcbmBoosterEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Renders the ICBM booster with the big-bomb model, tumbling on every axis.
 */
@OnlyIn(Dist.CLIENT)
public class IcbmBoosterRenderer extends EntityRenderer<IcbmBoosterEntity> {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "projectexplosive", "textures/entity/stick_bomb.png");

    private final BigBombModel model;

    public IcbmBoosterRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = new BigBombModel(context.bakeLayer(BigBombModel.LAYER_LOCATION));
    }

    @Override
    public ResourceLocation getTextureLocation(IcbmBoosterEntity entity) {
        return TEXTURE;
    }

    @Override
    public void render(IcbmBoosterEntity entity, float entityYaw, float partialTicks, PoseStack matrixStack,
                       MultiBufferSource buffer, int packedLight) {
        super.render(entity, entityYaw, partialTicks, matrixStack, buffer, packedLight);
        // Adding partial ticks keeps the angle continuous between ticks. At age 100 the model has
        // turned 170° about Y, 530° about X and 210° about Z, and the unequal rates give an
        // irregular tumble.
        float age = entity.tickCount + partialTicks;
        matrixStack.pushPose();
        // Roughly centered within the hitbox, then spun on every axis.
        matrixStack.translate(0.0D, 1.5D, 0.0D);
        matrixStack.mulPose(Axis.YP.rotationDegrees(age * 1.7f));
        matrixStack.mulPose(Axis.XP.rotationDegrees(age * 5.3f));
        matrixStack.mulPose(Axis.ZP.rotationDegrees(age * 2.1f));
        // Stretch the model lengthwise.
        matrixStack.scale(1.5f, 3.0f, 1.5f);
        // This runs after the scale, so it is in stretched units: -0.25 along Y moves the model
        // 0.75 blocks along its rotated long axis.
        matrixStack.translate(0.0D, -0.25D, 0.0D);
        // Drawn fully opaque with a slightly blue-grey tint, using the entity's packed light and
        // no hurt overlay.
        model.renderToBuffer(matrixStack, buffer.getBuffer(model.renderType(TEXTURE)), packedLight,
            OverlayTexture.NO_OVERLAY, FastColor.ARGB32.colorFromFloat(1.0f, 0.72f, 0.72f, 0.75f));
        matrixStack.popPose();
    }

    @Override
    public boolean shouldRender(IcbmBoosterEntity entity, Frustum frustum, double cameraX, double cameraY, double cameraZ) {
        // Always true, so the frustum and distance checks are skipped and the spinning booster is
        // never culled.
        return true;
    }
}
