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
 * Stick bomb model for the big bomb, also used for the ICBM and its booster: a square stick
 * with a nose cap on top and two crossed fins at the tail.
 * <p>
 * The long axis is +Y: the stick stands from y = 0 to 8 pixels (half a block) with the cap
 * above it, centred on x and z. Textured by {@code textures/entity/stick_bomb.png} (32x32):
 * stick UVs at (0, 0), cap at (16, 0), fins at (0, 12) and (0, 16).
 * </p>
 */
@OnlyIn(Dist.CLIENT)
public class BigBombModel extends Model {

    /** Registered in ClientEvents.registerLayerDefinitions, baked by the bomb and ICBM renderers. */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("projectexplosive", "big_bomb"), "main");

    private final ModelPart body;

    public BigBombModel(ModelPart root) {
        super(RenderType::entityCutoutNoCull);
        this.body = root.getChild("body");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Stick 4x8x4 pixels, a 2x1x2 cap on top, and two flat 8x3 fins crossing at the tail.
        // The fins have zero thickness, so both faces show through the no-cull render type.
        root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 8.0F, 4.0F)
                .texOffs(16, 0).addBox(-1.0F, 8.0F, -1.0F, 2.0F, 1.0F, 2.0F)
                .texOffs(0, 12).addBox(-4.0F, 0.0F, 0.0F, 8.0F, 3.0F, 0.0F)
                .texOffs(0, 16).addBox(0.0F, 0.0F, -4.0F, 0.0F, 3.0F, 8.0F),
                PartPose.ZERO);
        return LayerDefinition.create(mesh, 32, 32);
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        body.render(poseStack, buffer, packedLight, packedOverlay, color);
    }
}
