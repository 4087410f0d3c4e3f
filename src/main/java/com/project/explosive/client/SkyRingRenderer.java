package com.project.explosive.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * Renders expanding sky domes at explosion sites.
 *
 * Each dome is the upper hemisphere of a sphere centered one block above
 * the detonation point, expanding outward until it fades out.
 *
 * Mechanics:
 *   - The visible mesh is the upper hemisphere only (phi from 0 → PI/2).
 *   - Nothing is drawn here while the ExplosionPostProcessor shader is active.
 *
 * Rendering is done with a UV-sphere mesh (48 longitudes × 14 latitudes
 * = 672 quads). A per-vertex pseudo-fresnel factor keeps silhouettes
 * bright while the interior dissolves.
 */
@EventBusSubscriber(modid = "projectexplosive", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public class SkyRingRenderer {

    /**
     * Exposed read-only view of the currently-active dome.
     */
    public record DomeView(double x, double y, double z,
                           float worldRadius, float fade, float strength) {}

    /**
     * Returns the "primary" active dome — the most recently added one
     * that has passed its onset delay but has not yet expired — or null
     * if no dome is currently visible enough.
     */
    public static DomeView getPrimaryDome(float partialTick) {
        // Iterate newest → oldest so we pick the currently-expanding dome
        // when several are active.
        for (int i = activeDomes.size() - 1; i >= 0; i--) {
            Dome d = activeDomes.get(i);
            if (!d.isStarted()) continue;
            // Same progress formula as appendDome. Both must change together, or the reported dome
            // will not match the drawn one. u lies strictly inside 0..1 only during the DURATION
            // ticks after the delay.
            float u = (d.ticks - d.delay + partialTick) / Dome.DURATION;
            if (u <= 0f || u >= 1f) continue;

            // addRing clamps strength to 0.1..1, so maxR runs from 55 to 280 blocks; strength 0.5
            // gives 155.
            double maxR = 30.0 + 250.0 * d.strength;
            // Ease-out growth: at u = 0.5 the radius is already 75% of maxR.
            double radius = maxR * (1.0 - (1.0 - u) * (1.0 - u));
            float fadeInT  = smoothstep(0f, 0.08f, u);
            float fadeOutT = 1f - smoothstep(0.45f, 1f, u);
            float fade = fadeInT * fadeOutT;
            // Same 0.01 lifeFade cutoff as appendDome, so a dome reported here has not faded out
            // of drawing.
            if (fade < 0.01f) continue;

            return new DomeView(d.x, d.y, d.z, (float) radius, fade, d.strength);
        }
        return null;
    }

    /**
     * Insertion order is age order; getPrimaryDome relies on the newest dome being last.
     */
    private static final List<Dome> activeDomes = new ArrayList<>();

    private static final int THETA_SEG = 48;   // longitude count
    private static final int PHI_SEG   = 14;   // latitude count (hemisphere)

    /**
     * Preallocated vertex + alpha buffers reused every frame. Sized for the
     * (THETA_SEG+1) × (PHI_SEG+1) grid = 49 × 15 = 735 vertices per dome.
     */
    private static final int GRID_COLS = THETA_SEG + 1;
    private static final int GRID_ROWS = PHI_SEG + 1;
    /**
     * Scratch grid shared by all domes. appendDome overwrites it for each dome and emits that
     * dome's quads before the next one fills it, so those calls must not interleave.
     */
    private static final double[] GX = new double[GRID_COLS * GRID_ROWS];
    private static final double[] GY = new double[GRID_COLS * GRID_ROWS];
    private static final double[] GZ = new double[GRID_COLS * GRID_ROWS];
    private static final int[]    GA = new int[GRID_COLS * GRID_ROWS];

    public static void addRing(double x, double y, double z, float strength) {
        // The 0.1 floor keeps every dome at least 55 blocks wide. Delay is always 0 here, so a
        // dome starts on the tick it is added.
        float s = Mth.clamp(strength, 0.1f, 1.0f);
        // +1 block above ground so the hemisphere sits off the terrain.
        activeDomes.add(new Dome(x, y + 1.0, z, s, 0));
    }

    public static void clear() {
        activeDomes.clear();
    }

    /**
     * Returns true if any dome is currently tracked (including domes that
     * are still in their onset delay).
     */
    public static boolean hasActiveDome() {
        return !activeDomes.isEmpty();
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Domes freeze while the game is paused instead of expiring unseen.
        if (Minecraft.getInstance().isPaused()) return;
        Iterator<Dome> it = activeDomes.iterator();
        while (it.hasNext()) {
            Dome d = it.next();
            d.tick();
            // Removal goes through the iterator; removing from the list inside this loop would
            // throw ConcurrentModificationException.
            if (d.isDone()) it.remove();
        }
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Drawn once per frame, after translucent blocks, so terrain depth is already written and
        // hides the dome behind hills.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        if (activeDomes.isEmpty()) return;
        if (ExplosionPostProcessor.isShaderActive()) return;

        Vec3 camPos = event.getCamera().getPosition();
        PoseStack poseStack = event.getPoseStack();
        poseStack.pushPose();
        // Vertices are built in world coordinates; this shift makes them camera-relative.
        poseStack.translate(-camPos.x, -camPos.y, -camPos.z);

        RenderSystem.enableBlend();
        // Additive blending: overlapping domes and both shell faces only brighten, so no depth
        // sorting is needed and draw order does not matter.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA,
                               GlStateManager.DestFactor.ONE);
        // Culling is off so the inner face shows when the camera is inside the dome.
        RenderSystem.disableCull();
        // Depth writes are off so the shell never hides itself or later translucent geometry;
        // depth testing still applies.
        RenderSystem.depthMask(false);
        RenderSystem.setShader(GameRenderer::getPositionColorShader);

        // Night brightness boost: the dome reads brighter at night.
        float nightBoost = 0.5f;
        if (Minecraft.getInstance().level != null) {
            float star = Minecraft.getInstance().level
                    .getStarBrightness(event.getPartialTick().getGameTimeDeltaPartialTick(true));
            // 0.5 by day; a star brightness of 0.5 or more reaches the 1.15 cap.
            nightBoost = Mth.clamp(0.5f + star * 1.3f, 0.5f, 1.15f);
        }

        // One buffer and one draw call for all domes.
        BufferBuilder buffer = Tesselator.getInstance()
                .begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        Matrix4f matrix = poseStack.last().pose();

        // Append every started dome, interpolated by the partial tick for smoothness
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(true);
        for (Dome dome : activeDomes) {
            if (!dome.isStarted()) continue;
            appendDome(buffer, matrix, dome, camPos, nightBoost, partial);
        }

        MeshData mesh = buffer.build();
        // build returns null when no dome appended a vertex, for example when every dome was
        // skipped by its alpha checks.
        if (mesh != null) BufferUploader.drawWithShader(mesh);

        // Restores every state changed above; leaving any set would leak into later rendering.
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        poseStack.popPose();
    }

    /**
     * Build (or extend) the quad list for one dome. The mesh is the
     * UPPER hemisphere of a sphere centered at (d.x, d.y, d.z), with
     * radius that expands from 0 up to a strength-scaled maximum over
     * Dome.DURATION. Each vertex carries a pseudo-fresnel alpha
     * contribution based on the angle between its surface normal and
     * the view-ray from camera to vertex — bright at the silhouette rim,
     * dim where the surface faces the camera.
     */
    private static void appendDome(BufferBuilder buf, Matrix4f matrix,
                                   Dome d, Vec3 camPos, float nightBoost,
                                   float partial) {
        // Must match the u formula in getPrimaryDome.
        float t = (d.ticks - d.delay + partial) / Dome.DURATION;
        if (t <= 0f || t >= 1f) return;

        // Growth: radius rises from 0 to maxRadius with ease-out.
        double maxR = 30.0 + 250.0 * d.strength;
        double radius = maxR * (1.0 - (1.0 - t) * (1.0 - t));
        // Skips the first moments: with maxR 55 the radius stays under 2 blocks until t ≈ 0.018.
        if (radius < 2.0) return;

        // Lifetime fade:
        //   - 0..8%   : quick ramp
        //   - 8..45%  : sustained peak opacity
        //   - 45..100%: smooth decay to zero
        float fadeIn  = smoothstep(0.00f, 0.08f, t);
        float fadeOut = 1f - smoothstep(0.45f, 1.00f, t);
        float lifeFade = fadeIn * fadeOut;
        if (lifeFade < 0.01f) return;

        // cPos = center of the sphere of which we mesh the upper half.
        double cx = d.x;
        double cy = d.y;
        double cz = d.z;
        double dx = cx - camPos.x;
        double dy = cy - camPos.y;
        double dz = cz - camPos.z;
        // Camera distance to the center. distF maps it to 0.7 at the center, up to 1.7 at 400
        // blocks or more; 200 blocks gives 1.2.
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);

        // Mild distance boost so distant views don't under-read.
        float distF = (float) Mth.clamp(0.7 + dist / 400.0, 0.7, 1.7);

        // Base alpha; the fresnel rim boosts silhouettes.
        float baseA = 30f * lifeFade * nightBoost * d.strength * distF;
        // Peak baseA is 30 × 1.15 × 1.7 ≈ 58.7. Below 1, every vertex alpha would truncate to 0.
        if (baseA < 1f) return;

        // Build the (THETA_SEG+1) × (PHI_SEG+1) grid.
        // Rows: phi = 0 (zenith) .. phi = PI/2 (horizon).
        // Cols: theta = 0..2PI (full rotation).
        double halfPi = Math.PI * 0.5;
        for (int row = 0; row < GRID_ROWS; row++) {
            // row=0 at phi=0 (zenith) ... row=PHI_SEG at phi=halfPi (horizon)
            double phi = halfPi * row / PHI_SEG;
            double sp = Math.sin(phi);
            double cp = Math.cos(phi);
            for (int col = 0; col < GRID_COLS; col++) {
                // col == THETA_SEG reaches theta = 2π, duplicating column 0 so the last quad
                // closes the seam without wrapping the index.
                double theta = Math.PI * 2.0 * col / THETA_SEG;
                double ca = Math.cos(theta);
                double sa = Math.sin(theta);
                // Unit normal on the sphere (outward from center).
                double nx = sp * ca;
                double ny = cp;
                double nz = sp * sa;
                // Vertex position.
                double vx = cx + nx * radius;
                double vy = cy + ny * radius;
                double vz = cz + nz * radius;
                double vdx = vx - camPos.x;
                double vdy = vy - camPos.y;
                double vdz = vz - camPos.z;
                double vlen = Math.sqrt(vdx * vdx + vdy * vdy + vdz * vdz);
                // Guards the division below when the camera sits on a vertex.
                if (vlen < 1e-4) vlen = 1e-4;
                // Cosine between outward normal and view direction: 0 at the
                // silhouette, ±1 where the surface faces the camera.
                double dot = (nx * vdx + ny * vdy + nz * vdz) / vlen;
                // Fresnel rim: 1 at the silhouette, 0 face-on.
                float fr = (float) (1.0 - Math.abs(dot));
                // pow5 falloff keeps both faces of the shell soft.
                float a = baseA * fr * fr * fr * fr * fr;
                // Rim falloff example: fr = 0.5 keeps only 1/32 of baseA.
                int idx = row * GRID_COLS + col;
                GX[idx] = vx;
                GY[idx] = vy;
                GZ[idx] = vz;
                // The int cast truncates, so any a below 1 becomes 0 and counts as invisible in
                // the quad skip.
                GA[idx] = (int) Mth.clamp(a, 0f, 255f);
            }
        }

        // Emit one quad per (row, col) cell — 4 verts per quad.
        for (int row = 0; row < PHI_SEG; row++) {
            for (int col = 0; col < THETA_SEG; col++) {
                int i00 = row * GRID_COLS + col;
                int i10 = (row + 1) * GRID_COLS + col;
                int i11 = (row + 1) * GRID_COLS + col + 1;
                int i01 = row * GRID_COLS + col + 1;
                // Under additive blending a fully transparent quad adds nothing, so it is dropped
                // to save vertices.
                if (GA[i00] == 0 && GA[i10] == 0 && GA[i11] == 0 && GA[i01] == 0) continue;
                emitVertex(buf, matrix, i00);
                emitVertex(buf, matrix, i10);
                emitVertex(buf, matrix, i11);
                emitVertex(buf, matrix, i01);
            }
        }
    }

    private static void emitVertex(BufferBuilder buf, Matrix4f m, int idx) {
        // Colour is white; alpha alone sets how much light each vertex adds.
        buf.addVertex(m, (float) GX[idx], (float) GY[idx], (float) GZ[idx])
           .setColor(255, 255, 255, GA[idx]);
    }

    private static float smoothstep(float edge0, float edge1, float x) {
        // edge0 and edge1 must differ, or the division yields a non-finite value.
        float t = Mth.clamp((x - edge0) / (edge1 - edge0), 0f, 1f);
        return t * t * (3f - 2f * t);
    }

    /**
     * Lifetime state of one dome; only ticks changes after construction.
     */
    private static class Dome {
        final double x, y, z;
        final float strength;
        final int delay;
        int ticks = 0;
        /** Total lifespan of one dome in ticks (~2.4 seconds). */
        static final int DURATION = 48;

        Dome(double x, double y, double z, float strength, int delay) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.strength = strength;
            this.delay = delay;
        }

        void tick()        { ticks++; }
        boolean isStarted() { return ticks >= delay; }
        /**
         * A dome stays listed for DURATION + 1 ticks after its delay. On the last of them t ≥ 1,
         * so it is no longer drawn.
         */
        boolean isDone()    { return ticks > delay + DURATION; }
    }
}
