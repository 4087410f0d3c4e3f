// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderer (the host is not served by any registry): only what the mod uses.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.AABB;

/**
 * Draws one type of entity. The base class decides visibility and light; its render draws nothing
 * (the stand-in's entities have no custom names, so there is no name tag).
 */
public abstract class EntityRenderer<T extends Entity> {
    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    /** The packed block and sky light at the entity's block. */
    public final int getPackedLightCoords(T entity, float partialTicks) {
        BlockPos pos = entity.blockPosition();
        return LightTexture.pack(getBlockLightLevel(entity, pos), getSkyLightLevel(entity, pos));
    }

    protected int getSkyLightLevel(T entity, BlockPos pos) {
        return entity.level().getBrightness(LightLayer.SKY, pos);
    }

    /** Block light at the position; a burning entity is lit at 15. */
    protected int getBlockLightLevel(T entity, BlockPos pos) {
        return entity.isOnFire() ? 15 : entity.level().getBrightness(LightLayer.BLOCK, pos);
    }

    /**
     * In render distance of the camera, and either exempt from culling or with its bounding box
     * (grown by half a block) inside the frustum.
     */
    public boolean shouldRender(T entity, Frustum frustum, double cameraX, double cameraY, double cameraZ) {
        if (!entity.shouldRenderAtSqrDistance(entity.distanceToSqr(cameraX, cameraY, cameraZ))) {
            return false;
        }
        if (entity.noCulling) {
            return true;
        }
        AABB box = entity.getBoundingBox().inflate(0.5);
        return frustum.isVisible(box);
    }

    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource,
                       int packedLight) {
    }

    public abstract ResourceLocation getTextureLocation(T entity);
}
