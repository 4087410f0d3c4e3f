package com.project.explosive.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.project.explosive.client.model.BigBombModel;
import com.project.explosive.entity.BigBomb;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Client-only class; it must not be referenced from code that also runs on a dedicated server.
 */
@OnlyIn(Dist.CLIENT)
public class BigBombRenderer extends EntityRenderer<BigBomb> {
    /** Texture path for the 3D bomb model entity. */
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("projectexplosive", "textures/entity/stick_bomb.png");

    private final BigBombModel model;

    /**
     * Constructs the bomb model renderer, baking the part definitions from the layer definition.
     *
     * @param context the entity renderer provider context for the bomb renderer
     */
    public BigBombRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Baking needs BigBombModel.LAYER_LOCATION to be registered first (see
        // ClientEvents.registerLayerDefinitions).
        model = new BigBombModel(context.bakeLayer(BigBombModel.LAYER_LOCATION));
    }

    /**
     * Returns the resource location for the bomb stick model texture.
     *
     * @param entity the bomb entity
     * @return texture resource location
     */
    @Override
    public ResourceLocation getTextureLocation(BigBomb entity) {
        // Every bomb uses the same texture, whatever its state.
        return TEXTURE;
    }

    /**
     * Renders the bomb stick model with entity rotation and an upward Y offset.
     *
     * @param entity the bomb entity
     * @param entityYaw interpolated yaw (degrees)
     * @param partialTicks fractional interpolation
     * @param matrixStack render transform stack
     * @param buffer vertex consumer source
     * @param packedLight packed light value
     */
    @Override
    public void render(BigBomb entity, float entityYaw, float partialTicks,
                      PoseStack matrixStack, MultiBufferSource buffer, int packedLight) {
        // Runs before pushPose, so the lift, scale and rotation below do not affect the base-class
        // rendering.
        super.render(entity, entityYaw, partialTicks, matrixStack, buffer, packedLight);
        
        // Must stay paired with the popPose below, or these transforms leak into whatever is
        // rendered next on this stack.
        matrixStack.pushPose();
        
        // Lift the model above the entity origin
        matrixStack.translate(0, 0.75, 0);
        
        // Scale down the bomb model
        matrixStack.scale(0.8f, 0.8f, 0.8f);
        
        // Apply the rounded yaw, then the entity's pitch
        matrixStack.mulPose(Axis.YP.rotationDegrees(Math.round(entityYaw)));
        // Pitch comes after yaw, so the model tilts about its own turned X axis. Because translate
        // came first, both rotations pivot 0.75 blocks above the origin, not at the entity's feet.
        matrixStack.mulPose(Axis.XP.rotationDegrees(entity.getXRot()));
        
        // Opaque white colour leaves the texture colours unchanged.
        model.renderToBuffer(matrixStack, buffer.getBuffer(model.renderType(TEXTURE)), 
            packedLight, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
        
        matrixStack.popPose();
    }
}
