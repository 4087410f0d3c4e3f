package com.project.explosive.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Stick bomb model for the small bomb: a square stick with a short fuse on top.
 * <p>
 * The long axis is +Y: the stick stands from y = 0 to 8 pixels (half a block) with the fuse
 * above it, centred on x and z. Textured by {@code textures/entity/stick_bomb.png} (32x32):
 * stick UVs at (0, 0), fuse UVs at (16, 0).
 * </p>
 */
@OnlyIn(Dist.CLIENT)
public class SmallBombModel extends Model {

    /** Registered in ClientEvents.registerLayerDefinitions, baked by SmallBombRenderer. */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("projectexplosive", "small_bomb"), "main");

    private final ModelPart body;

    public SmallBombModel(ModelPart root) {
        super(RenderType::entityCutoutNoCull);
        this.body = root.getChild("body");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Stick 4x8x4 pixels, fuse 1x2x1 pixels on top of it.
        root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 8.0F, 4.0F)
                .texOffs(16, 0).addBox(-0.5F, 8.0F, -0.5F, 1.0F, 2.0F, 1.0F),
                PartPose.ZERO);
        return LayerDefinition.create(mesh, 32, 32);
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        body.render(poseStack, buffer, packedLight, packedOverlay, color);
    }
}
