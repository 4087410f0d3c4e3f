/*
 * Draws the ICBM entity with the BigBombModel and turns the model's long axis to follow the
 * entity's velocity. Warhead id picks its scale and tint, and a separated warhead is drawn smaller
 * and less stretched. shouldRender always returns true, so the base visibility test never hides
 * it.
 */
package com.project.explosive.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.project.explosive.client.model.BigBombModel;
import com.project.explosive.entity.ICBMEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class ICBMRenderer extends EntityRenderer<ICBMEntity> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("projectexplosive", "textures/entity/stick_bomb.png");

    private final BigBombModel model;

    public ICBMRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = new BigBombModel(context.bakeLayer(BigBombModel.LAYER_LOCATION));
    }

    @Override
    public ResourceLocation getTextureLocation(ICBMEntity entity) {
        return TEXTURE;
    }

    @Override
    public void render(ICBMEntity entity, float entityYaw, float partialTicks, PoseStack matrixStack, MultiBufferSource buffer, int packedLight) {
        super.render(entity, entityYaw, partialTicks, matrixStack, buffer, packedLight);

        // Calculate rotation based on velocity
        Vec3 motion = entity.getDeltaMovement();
        double mx = motion.x;
        double my = motion.y;
        double mz = motion.z;
        // Velocity is normalised, and near-zero speed falls back to straight up so atan2 gets a
        // defined direction.
        double speedSq = mx * mx + my * my + mz * mz;
        if (speedSq < 1.0E-6) {
            mx = 0;
            my = 1;
            mz = 0;
        } else {
            double invLen = 1.0 / Math.sqrt(speedSq);
            mx *= invLen;
            my *= invLen;
            mz *= invLen;
        }

        // Yaw turns around Y toward the horizontal heading. Pitch is the angle from vertical: 0
        // when climbing straight up. Moving along +Z gives yaw 0 and pitch π/2, which tips the
        // model's +Y onto +Z.
        float yaw = (float) Math.atan2(mx, mz);
        double horiz = Math.sqrt(mx * mx + mz * mz);
        float pitch = (float) Math.atan2(horiz, my);

        matrixStack.pushPose();

        // Orient the model along the velocity vector
        matrixStack.translate(0.0, 1.5, 0.0);
        matrixStack.mulPose(Axis.YP.rotation(yaw));
        matrixStack.mulPose(Axis.XP.rotation(pitch));

        float warheadScale;
        float r;
        float g;
        float b;
        // Ids 1 and 2 have their own scale and tint. Every other id falls to the default, the
        // largest scale of 2.0.
        switch (entity.getWarheadId()) {
            case 1 -> {
                warheadScale = 1.5f;
                r = 1.0f; g = 0.82f; b = 0.45f;
            }
            case 2 -> {
                warheadScale = 1.1f;
                r = 0.78f; g = 0.90f; b = 1.0f;
            }
            default -> {
                warheadScale = 2.0f;
                r = 0.82f; g = 1.0f; b = 0.78f;
            }
        }
        // Example for id 1: intact scales 1.5, 3.0, 1.5 (twice as tall as wide). Separated scales
        // 1.2, 1.35, 1.2.
        if (entity.isSeparated()) {
            // Show as a smaller, stretched RV after warhead separation.
            matrixStack.scale(warheadScale * 0.8f, warheadScale * 0.9f, warheadScale * 0.8f);
        } else {
            matrixStack.scale(warheadScale, warheadScale * 2.0f, warheadScale);
        }
        // This offset is applied after scaling, so it moves the model in scaled model units.
        matrixStack.translate(0.0, -0.25, 0.0);

        VertexConsumer vb = buffer.getBuffer(model.renderType(TEXTURE));
        // The warhead tint is passed as an opaque ARGB colour that multiplies the texture.
        model.renderToBuffer(matrixStack, vb, packedLight, OverlayTexture.NO_OVERLAY, FastColor.ARGB32.colorFromFloat(1.0f, r, g, b));

        matrixStack.popPose();
    }

    @Override
    public boolean shouldRender(ICBMEntity entity, Frustum frustum, double cameraX, double cameraY, double cameraZ) {
        return true;
    }
}
