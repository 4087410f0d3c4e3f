package com.project.explosive.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * Helps LOD terrain show at its configured distance by extending the far clip
 * plane of the projection and pushing the fog end out to the LOD horizon.
 *
 * Both transforms run only when an LOD renderer is loaded and no shader pack
 * is active.
 */
@EventBusSubscriber(modid = "projectexplosive", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class LodRenderCompat {
    /** Fog ends below this are left untouched. */
    private static final float MIN_TERRAIN_FOG_END = 128.0f;
    /** Far clip distance the projection is extended to. */
    private static final float FAR_PLANE_TARGET = 32768.0f;

    private LodRenderCompat() {}

    /**
     * Re-evaluated on every stage call, so loading a shader pack takes effect on the next frame.
     */
    private static boolean active() {
        return ClientCompat.isLodRendererLoaded()
                && !ClientCompat.isShaderPackActive();
    }

    @SubscribeEvent
    public static void onRenderStage(RenderLevelStageEvent event) {
        // AFTER_SKY comes before terrain, so terrain drawn afterwards uses the extended
        // projection.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY) {
            if (active()) extendFarPlane();
        } else if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_TRIPWIRE_BLOCKS) {
            if (active()) extendFog();
        }
    }

    /**
     * Moves the projection's far plane out to {@link #FAR_PLANE_TARGET}, keeping
     * the near plane. Skipped when the planes can't be derived or the far plane
     * is already at or past the target.
     */
    private static void extendFarPlane() {
        Matrix4f proj = RenderSystem.getProjectionMatrix();
        float m22 = proj.m22();
        float m32 = proj.m32();
        // Perspective depth params: m22 = -(far+near)/(far-near), m32 = -2·near·far/(far-near).
        float near = m32 / (m22 - 1.0f);
        float far = m32 / (m22 + 1.0f);
        // Non-positive results mean a non-perspective matrix, which is left alone. The negated
        // test also rejects NaN.
        if (!(near > 0 && far > 0) || far >= FAR_PLANE_TARGET) return;

        // Works on a copy, so the matrix returned by getProjectionMatrix is not modified.
        Matrix4f extended = new Matrix4f(proj);
        // The same depth formulas, with far replaced by the target.
        extended.m22((FAR_PLANE_TARGET + near) / (near - FAR_PLANE_TARGET));
        extended.m32(2.0f * FAR_PLANE_TARGET * near / (near - FAR_PLANE_TARGET));
        RenderSystem.setProjectionMatrix(extended, RenderSystem.getVertexSorting());
    }

    /**
     * Stretches the shader fog out to the LOD far distance, unless the fog end
     * is below {@link #MIN_TERRAIN_FOG_END} or already reaches that distance.
     */
    private static void extendFog() {
        float fogEnd = RenderSystem.getShaderFogEnd();
        float lodFar = ClientCompat.lodFarDistanceBlocks();
        // Fog start is only ever raised: at lodFar 1000 it becomes at least 550.
        if (fogEnd < MIN_TERRAIN_FOG_END || fogEnd >= lodFar) return;

        RenderSystem.setShaderFogStart(Math.max(RenderSystem.getShaderFogStart(), lodFar * 0.55f));
        RenderSystem.setShaderFogEnd(lodFar);
    }
}
