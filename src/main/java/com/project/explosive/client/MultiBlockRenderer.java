/*
 * Renders a moving structure of block states as one rigid body. The entity's map of offsets to
 * states is centred on the entity's origin and turned by its interpolated yaw, pitch and roll.
 * Each block model is then drawn through the client's block renderer with the entity's single
 * light value. The base renderer runs afterward on the unrotated pose, and an empty map skips the
 * block drawing.
 */
package com.project.explosive.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.project.explosive.entity.MultiBlockEntity;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public class MultiBlockRenderer extends EntityRenderer<MultiBlockEntity> {

    public MultiBlockRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(MultiBlockEntity entity, float entityYaw, float partialTicks,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        Map<BlockPos, BlockState> blocks = entity.getBlocks();
        // With no blocks there is nothing to centre or rotate, so only the base renderer runs.
        if (blocks.isEmpty()) {
            super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
            return;
        }

        BlockRenderDispatcher blockRenderer = Minecraft.getInstance().getBlockRenderer();

        // Interpolate the orientation between the previous and current ticks
        // so the rotation looks smooth between updates.
        float yaw   = Mth.lerp(partialTicks, entity.getPrevRotationYaw(),   entity.getRotationYaw());
        float pitch = Mth.lerp(partialTicks, entity.getPrevRotationPitch(), entity.getRotationPitch());
        float roll  = Mth.lerp(partialTicks, entity.getPrevRotationRoll(),  entity.getRotationRoll());

        // Compute the center of all blocks to rotate around it
        float cx = 0, cy = 0, cz = 0;
        // The mean of the offsets plus 0.5 gives the middle of the blocks' unit cubes. For
        // example, offsets x=0 and x=3 average to 1.5, so cx becomes 2.0.
        int n = 0;
        for (BlockPos p : blocks.keySet()) {
            cx += p.getX(); cy += p.getY(); cz += p.getZ(); n++;
        }
        if (n > 0) { cx /= n; cy /= n; cz /= n; cx += 0.5f; cy += 0.5f; cz += 0.5f; }

        // The rotations are pushed before the per-block translations. Each block is first placed
        // relative to the centre, so the whole set turns about the entity's origin.
        poseStack.pushPose();

        // Rotate around the structure's center: yaw, then pitch, then roll.
        poseStack.mulPose(Axis.YP.rotationDegrees(yaw));
        poseStack.mulPose(Axis.XP.rotationDegrees(pitch));
        poseStack.mulPose(Axis.ZP.rotationDegrees(roll));

        for (Map.Entry<BlockPos, BlockState> entry : blocks.entrySet()) {
            BlockPos offset = entry.getKey();
            BlockState state = entry.getValue();

            poseStack.pushPose();
            // Subtracting the centre puts the structure's middle on the entity position.
            // renderSingleBlock draws a unit cube from this corner, which is why the centre
            // includes the +0.5.
            poseStack.translate(offset.getX() - cx, offset.getY() - cy, offset.getZ() - cz);
            blockRenderer.renderSingleBlock(state, poseStack, buffer, packedLight,
                    OverlayTexture.NO_OVERLAY, ModelData.EMPTY, null);
            poseStack.popPose();
        }

        poseStack.popPose();

        // This runs after the rotation pose is popped, so anything the base renderer draws is not
        // rotated.
        super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(MultiBlockEntity entity) {
        // The blocks are drawn from block models, whose textures live in the block atlas.
        return InventoryMenu.BLOCK_ATLAS;
    }
}
