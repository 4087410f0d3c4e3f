package com.project.explosive.client;

import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.project.explosive.client.particle.fast.FastParticleShaders;

import java.nio.FloatBuffer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryUtil;
import org.slf4j.LoggerFactory;

/**
 * Writes Distant Horizons LOD terrain depth into the main MC depth buffer so that later
 * rendering depth-tests against closer LOD terrain, without touching vanilla rendering code.
 *
 * How: an MC-depth-only full-screen pass. The shader samples DH's depth, linearises it with DH's
 * near/far planes, and converts it to the non-linear depth MC would store for that view distance.
 * The pass uses GL_LESS with depth writes enabled and colour writes disabled, so a fragment only
 * replaces MC's depth where it is closer.
 *
 * Runs once per frame at RenderLevelStageEvent.Stage.AFTER_TRIPWIRE_BLOCKS, and only when a LOD
 * renderer is loaded and no shader pack is active.
 */
@EventBusSubscriber(modid = "projectexplosive", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class DhDepthComposite {

    // Diagnostic tint; passed to the shader as DhDebug.
    private static final boolean DEBUG_TINT = false;

    // Logs MC and DH near/far once, on the first composited frame.
    private static boolean diagLogged = false;

    // State for the depth readback diagnostic (runReadbackDiag).
    private static final boolean DEBUG_READBACK = false;
    private static int readbackCounter = 0;
    private static FloatBuffer dhTexCopy = null;

    private DhDepthComposite() {}

    @SubscribeEvent
    public static void onRenderStage(RenderLevelStageEvent event) {
        // AFTER_TRIPWIRE_BLOCKS: solid terrain is in the MC depth buffer, while translucent
        // terrain and weather have not been drawn yet.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRIPWIRE_BLOCKS) return;
        // With a shader pack active the pass is skipped entirely.
        if (!ClientCompat.isLodRendererLoaded() || ClientCompat.isShaderPackActive()) return;

        ShaderInstance shader = FastParticleShaders.getDhDepthComposite();
        if (shader == null) return;

        int dhDepth = DistantHorizonsDepthCompat.getDepthTextureId();
        // -1 means DH has no depth texture available this frame.
        if (dhDepth < 0) return;

        // Read MC's near/far straight from the live projection matrix.
        org.joml.Matrix4f proj = RenderSystem.getProjectionMatrix();
        float m22 = proj.m22();
        float m32 = proj.m32();
        // For an OpenGL perspective matrix, m22 = -(f+n)/(f-n) and m32 = -2fn/(f-n). These ratios
        // reduce to n and f.
        float mcNear = m32 / (m22 - 1f);
        float mcFar  = m32 / (m22 + 1f);
        // Written as a negation so NaN results, which fail both comparisons, also abort the pass.
        if (!(mcNear > 0f && mcFar > 0f)) return;

        // The window size in pixels is passed as SCREEN_SIZE, which is set only if the shader
        // declares it.
        float w = Minecraft.getInstance().getWindow().getWidth();
        float h = Minecraft.getInstance().getWindow().getHeight();

        // Re-read DH's clip planes every frame.
        float dhNear  = DistantHorizonsDepthCompat.getNearClipBlocks(1.0f);
        float dhFar   = DistantHorizonsDepthCompat.getFarClipBlocks();

        // Static flag: this logs once per game session.
        if (!diagLogged) {
            diagLogged = true;
            org.slf4j.LoggerFactory.getLogger("ProjectExplosive").info(
                "[DHComposite] mcNear={} mcFar={} dhNear={} dhFar={} m22={} m32={}",
                mcNear, mcFar, dhNear, dhFar, m22, m32);
        }

        shader.setSampler("DhDepthSampler", dhDepth);
        setUniform(shader, "DhNear", dhNear);
        setUniform(shader, "DhFar", dhFar);
        setUniform(shader, "McNear", mcNear);
        setUniform(shader, "McFar", mcFar);
        setUniformI(shader, "DhDebug", DEBUG_TINT ? 1 : 0);
        if (shader.SCREEN_SIZE != null) shader.SCREEN_SIZE.set(w, h);
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
        // With GL_LESS, equal depths keep MC's value, and LOD terrain only wins where it is
        // strictly closer.
        RenderSystem.depthFunc(GL11.GL_LESS);
        RenderSystem.disableCull();
        // Also set depth test, depth write mask and depth func directly on GL, in case
        // RenderSystem's cached state is out of sync with the real GL state.
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        GL11.glDepthMask(true);
        GL11.glDepthFunc(GL11.GL_LESS);

        // Colour writes disabled — only depth gets updated.
        RenderSystem.colorMask(false, false, false, false);
        RenderSystem.disableBlend();

        RenderSystem.setShader(FastParticleShaders::getDhDepthComposite);
        // A single quad with corners at ±1, the full normalised-device range on x and y.
        BufferBuilder bb = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION);
        bb.addVertex(-1f, -1f, 0f);
        bb.addVertex( 1f, -1f, 0f);
        bb.addVertex( 1f,  1f, 0f);
        bb.addVertex(-1f,  1f, 0f);
        MeshData mesh = bb.build();
        if (mesh != null) BufferUploader.drawWithShader(mesh);

        // Restore states MC expects for subsequent rendering.
        RenderSystem.colorMask(true, true, true, true);
        // LEQUAL is vanilla's usual depth function. Blending is left disabled.
        RenderSystem.depthFunc(GL11.GL_LEQUAL);
        RenderSystem.enableDepthTest();
        RenderSystem.enableCull();
    }

    // Single-float readback buffer used by the diagnostic. Allocated once for the process lifetime.
    private static final FloatBuffer pixel1 = MemoryUtil.memAllocFloat(1);

    /**
     * Diagnostic: take 16 pixels along the middle row (y = screenH/2) and log (a) MC depth,
     * (b) DH depth, (c) their linearised Z values, to check whether the composite lowered the
     * MC depth at DH LOD pixels.
     */
    private static void runReadbackDiag(int dhDepthTex, float dhNear, float dhFar,
                                         float mcNear, float mcFar, int winW, int winH) {
        try {
            // Read the whole DH depth texture once; each pixel below looks up its DH texel directly.
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, dhDepthTex);
            int texW = GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_WIDTH);
            int texH = GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_HEIGHT);
            if (texW <= 0 || texH <= 0) return;
            // The copy buffer only ever grows and is reused across calls. Capacity is counted in
            // floats.
            if (dhTexCopy == null || dhTexCopy.capacity() < texW * texH) {
                dhTexCopy = MemoryUtil.memAllocFloat(texW * texH);
            }
            // Resets the position so the texture read fills the buffer from index 0.
            dhTexCopy.clear();
            GL11.glGetTexImage(GL11.GL_TEXTURE_2D, 0, GL11.GL_DEPTH_COMPONENT, GL11.GL_FLOAT, dhTexCopy);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);

            // Bind MC's main framebuffer for the depth read.
            int mainFbo = Minecraft.getInstance().getMainRenderTarget().frameBufferId;
            // glReadPixels below reads depth from whatever is bound as the read framebuffer.
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, mainFbo);

            StringBuilder sb = new StringBuilder("[DHDiag] texSize=").append(texW).append('x').append(texH)
                .append(" win=").append(winW).append('x').append(winH)
                .append(" dhNear=").append(dhNear).append(" dhFar=").append(dhFar);
            for (int i = 0; i < 16; i++) {
                // Samples the centres of 16 equal columns. For example, width 1920 gives x = 60,
                // 180, ..., 1860.
                int x = (int) ((i + 0.5f) / 16f * winW);
                int y = winH / 2;
                pixel1.clear();
                GL11.glReadPixels(x, y, 1, 1, GL11.GL_DEPTH_COMPONENT, GL11.GL_FLOAT, pixel1);
                float mcD = pixel1.get(0);
                // Map window coords to DH texture coords.
                int dx = (int) ((long) x * texW / winW);
                int dy = (int) ((long) y * texH / winH);
                float dhD = dhTexCopy.get(dy * texW + dx);
                sb.append("\n  px").append(i)
                    .append(" dh=").append(String.format("%.6f", dhD));
                // Depth 1.0 is the cleared far value, so no linearised distance is reported for
                // it.
                if (dhD < 1f) {
                    // Linearises [0,1] depth: d = 0 gives near, d = 1 gives far. For example, n =
                    // 1, f = 1000, d = 0.5 gives about 2.0 blocks.
                    double dhZ = (double) dhNear * dhFar / (dhD * (dhNear - dhFar) + dhFar);
                    // MC depth for view distance Z: k * (1 - mcNear / Z), with k = mcFar / (mcFar - mcNear).
                    double expected = mcFar / (mcFar - mcNear) * (1.0 - mcNear / dhZ);
                    sb.append(" dhZ=").append(String.format("%.1f", dhZ))
                      .append(" exp=").append(String.format("%.7f", expected));
                }
                sb.append(" mcAfter=").append(String.format("%.7f", mcD));
                // Linearised MC depth from the readback, for cross-checking.
                if (mcD < 1f) {
                    double mcZ = (double) mcNear * mcFar / (mcD * (mcNear - mcFar) + mcFar);
                    sb.append(" mcZ=").append(String.format("%.1f", mcZ));
                }
            }
            org.slf4j.LoggerFactory.getLogger("ProjectExplosive").info(sb.toString());
        } catch (Throwable t) {
            org.slf4j.LoggerFactory.getLogger("ProjectExplosive").warn("[DHDiag] readback failed", t);
        }
    }

    private static void setUniform(ShaderInstance shader, String name, float value) {
        Uniform u = shader.getUniform(name);
        if (u != null) u.set(value);
    }

    private static void setUniformI(ShaderInstance shader, String name, int value) {
        Uniform u = shader.getUniform(name);
        if (u != null) u.set(value);
    }
}
