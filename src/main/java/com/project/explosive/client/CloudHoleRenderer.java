package com.project.explosive.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.CloudStatus;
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
import org.joml.Vector3f;

/**
 * Renders the cloud-hole effect: a wavy ring in the cloud layer whose radius expands
 * (ease-out at {@link #WAVE_SPEED} blocks/tick), holds, then closes again.
 *
 *   - DEPTH: a depth-only prism following the ring path, spanning the cloud layer, is
 *     written at AFTER_PARTICLES.
 *   - RIM BANK: a ring of semi-transparent, camera-facing soft puffs tinted with the
 *     level's cloud colour is drawn at AFTER_WEATHER.
 */
@EventBusSubscriber(modid = "projectexplosive", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public class CloudHoleRenderer {

    private static final int SEGMENTS = 48;

    private static final float WAVE_SPEED = 7f;   // blocks/tick while expanding
    /** Phase lengths in ticks: expand, hold, close. */
    private static final int EXPAND_TICKS = 160;
    private static final int HOLD_TICKS = 2400;
    private static final int CLOSE_TICKS = 900;
    private static final int TOTAL_TICKS = EXPAND_TICKS + HOLD_TICKS + CLOSE_TICKS; // 3460

    private static boolean active = false;
    private static double centerX, centerZ;
    private static float maxRadius;
    private static int age;

    /** Number of billowy puffs placed around the rim ring. */
    private static final int RIM_PUFFS = 56;

    /**
     * Restarts the effect from the expand phase even while one is already running; there is only
     * one hole at a time.
     */
    public static void trigger(double x, double z, float strength) {
        centerX = x;
        centerZ = z;
        // Strength is clamped to 0..1, so the full radius runs from 120 to 300 blocks. For
        // example, strength 0.5 gives 210.
        maxRadius = 120f + 180f * Mth.clamp(strength, 0f, 1f);
        age = 0;
        active = true;
    }

    public static void clear() {
        active = false;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        if (!active) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.isPaused()) return;
        // Age advances only on unpaused ticks. The effect switches off once age reaches 3461.
        if (++age > TOTAL_TICKS) active = false;
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (!active) return;
        RenderLevelStageEvent.Stage stage = event.getStage();
        // Depth occluder runs at AFTER_PARTICLES, the rim bank at AFTER_WEATHER.
        boolean occluderStage = stage == RenderLevelStageEvent.Stage.AFTER_PARTICLES;
        boolean rimStage = stage == RenderLevelStageEvent.Stage.AFTER_WEATHER;
        if (!occluderStage && !rimStage) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        float cloudY = mc.level.effects().getCloudHeight();
        // A NaN cloud height means the level has no cloud layer to cut a hole in.
        if (Float.isNaN(cloudY)) return;

        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(true);
        // The fractional tick keeps the radius smooth between client ticks.
        float t = age + partialTick;
        float radius = currentRadius(t);
        // Nothing is drawn while the radius is 1 block or less, which is the very start and the
        // end of the close.
        if (radius <= 1f) return;

        Vec3 cam = event.getCamera().getPosition();
        PoseStack poseStack = event.getPoseStack();
        poseStack.pushPose();
        // With the camera offset applied, the geometry below can use plain world coordinates.
        poseStack.translate(-cam.x, -cam.y, -cam.z);
        Matrix4f matrix = poseStack.last().pose();

        if (occluderStage) {
            renderDepthOccluder(matrix, cloudY, radius, t);
        } else {
            renderRimBank(event, matrix, cloudY, radius, t, partialTick);
        }
        poseStack.popPose();
    }

    private static void renderRimBank(RenderLevelStageEvent event, Matrix4f matrix, float cloudY,
                                      float radius, float t, float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        // Only the rim bank checks the clouds setting; the depth occluder is still written with
        // clouds off.
        if (mc.options.getCloudsType() == CloudStatus.OFF) return;

        // Tint the puffs with the level's current cloud colour.
        Vec3 cloudColor = mc.level.getCloudColor(partialTick);
        float cr = (float) cloudColor.x, cg = (float) cloudColor.y, cb = (float) cloudColor.z;
        // Fade with the hole's size relative to its full radius.
        float globalAlpha = Mth.clamp(radius / Math.max(1f, maxRadius), 0f, 1f) * 0.55f;
        // Skips the pass once the radius drops below about 3.6% of the full radius.
        if (globalAlpha < 0.02f) return;

        Vector3f left = event.getCamera().getLeftVector();
        Vector3f up = event.getCamera().getUpVector();

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableDepthTest();
        // Depth writes and culling are only disabled for this draw and restored below.
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        BufferBuilder buffer = Tesselator.getInstance()
            .begin(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.POSITION_COLOR);

        // Rim bank: soft puffs around the (corduroy-waved) ring, just above the cloud layer's bottom.
        float layerBottom = cloudY + 0.33f;
        float cx = (float) centerX, cz = (float) centerZ;
        for (int i = 0; i < RIM_PUFFS; i++) {
            double a = (2 * Math.PI) * i / RIM_PUFFS;
            int h = puffHash(i);
            // Corduroy waviness of the ring path + per-puff jitter.
            double rr = rimRadius(a, radius, t) + 2.0 + (h & 7);
            // Churn stays in -1..1 and cycles roughly every 157 ticks (2π / 0.04).
            float churn = (float) Math.sin(t * 0.04 + (h & 0xFF) * 0.13);
            float px = cx + (float) (Math.cos(a) * rr);
            float pz = cz + (float) (Math.sin(a) * rr);
            // Puff vertical center, jittered per puff and bobbing with churn.
            float py = layerBottom + 2f + (((h >>> 3) & 7)) - 2f + churn * 1.5f;
            // Puff radius, varying per puff and with churn.
            float size = 10f + ((h >>> 6) & 15) * 0.9f + churn * 1.2f;
            // Per-puff brightness variation.
            float shade = 0.82f + (((h >>> 10) & 3) * 0.06f);
            appendSoftDisc(buffer, matrix, left, up, px, py, pz, size,
                cr * shade, cg * shade, cb * shade, globalAlpha);
            // Smaller secondary puff offset above the main one.
            appendSoftDisc(buffer, matrix, left, up,
                px + (((h >>> 12) & 7) - 3.5f), py + 3f + ((h >>> 15) & 3),
                pz + (((h >>> 17) & 7) - 3.5f), size * 0.6f, cr, cg, cb, globalAlpha * 0.8f);
        }

        MeshData mesh = buffer.build();
        if (mesh != null) BufferUploader.drawWithShader(mesh);
        // Restores the depth writes and culling switched off above.
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
    }

    /**
     * A deterministic integer mix, so each puff keeps the same jitter every frame. Multiplication
     * wraps as Java int arithmetic. Callers mask the bits they use, so negative hashes still give
     * non-negative offsets.
     */
    private static int puffHash(int i) {
        int h = i * 668265261;
        h ^= h >>> 15;
        h *= -2048144789;
        h ^= h >>> 13;
        return h;
    }

    /** One camera-facing soft disc, fading from {@code alpha} at the centre to transparent at the edge. */
    private static void appendSoftDisc(BufferBuilder buffer, Matrix4f matrix,
                                       Vector3f left, Vector3f up,
                                       float x, float y, float z, float size,
                                       float r, float g, float b, float alpha) {
        // Each disc is 10 triangles. At 56 puffs with two discs each, that is 3360 vertices per
        // frame.
        final int sides = DISC_SEGMENTS;
        float px0 = 0f, py0 = 0f, pz0 = 0f;
        // Running to i == sides closes the fan back at angle 2π. The first pass only seeds the
        // previous edge point.
        for (int i = 0; i <= sides; i++) {
            double ang = (2 * Math.PI) * i / sides;
            float ca = (float) Math.cos(ang) * size;
            float sa = (float) Math.sin(ang) * size;
            // Spanning the disc with the camera's left and up vectors makes it face the viewer.
            float px1 = x + left.x() * ca + up.x() * sa;
            float py1 = y + left.y() * ca + up.y() * sa;
            float pz1 = z + left.z() * ca + up.z() * sa;
            if (i > 0) {
                buffer.addVertex(matrix, x, y, z).setColor(r, g, b, alpha);
                // Edge vertices have zero alpha, so the colour interpolates from the centre alpha
                // to transparent.
                buffer.addVertex(matrix, px0, py0, pz0).setColor(r, g, b, 0f);
                buffer.addVertex(matrix, px1, py1, pz1).setColor(r, g, b, 0f);
            }
            px0 = px1;
            py0 = py1;
            pz0 = pz1;
        }
    }

    private static final int DISC_SEGMENTS = 10;

    /**
     * Writes depth only for a closed prism following the rim path: a disc cap one block below
     * the cloud layer, one one block above it, and the wall between them.
     */
    private static void renderDepthOccluder(Matrix4f matrix, float cloudY, float radius, float t) {
        float layerBottom = cloudY + 0.33f;
        float layerTop = layerBottom + 4f;  // cloud layer ~4 blocks thick
        float cx = (float) centerX, cz = (float) centerZ;
        // Caps sit one block outside the layer on either side.
        float capBottom = layerBottom - 1f;
        float capTop = layerTop + 1f;
        // Only depth is written. Anything drawn later behind the prism's surfaces fails the depth
        // test, which is what opens the hole.
        RenderSystem.colorMask(false, false, false, false);
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        // Culling is off so both caps and the wall occlude whether seen from inside or outside.
        RenderSystem.disableCull();
        // Depth-only pass: no blending while drawing; re-enabled afterwards.
        RenderSystem.disableBlend();
        RenderSystem.setShader(GameRenderer::getPositionShader);
        BufferBuilder buffer = Tesselator.getInstance()
            .begin(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.POSITION);

        appendDepthDisc(buffer, matrix, cx, cz, capBottom, radius, t);
        appendDepthDisc(buffer, matrix, cx, cz, capTop, radius, t);

        // Vertical wall along the same corduroy radius.
        for (int i = 0; i < SEGMENTS; i++) {
            double a0 = 2 * Math.PI * i / SEGMENTS;
            double a1 = 2 * Math.PI * (i + 1) / SEGMENTS;
            float ox0 = cx + (float) (Math.cos(a0) * rimRadius(a0, radius, t));
            float oz0 = cz + (float) (Math.sin(a0) * rimRadius(a0, radius, t));
            float ox1 = cx + (float) (Math.cos(a1) * rimRadius(a1, radius, t));
            float oz1 = cz + (float) (Math.sin(a1) * rimRadius(a1, radius, t));
            appendDepthQuad(buffer, matrix,
                ox0, capBottom, oz0, ox1, capBottom, oz1,
                ox1, capTop, oz1, ox0, capTop, oz0);
        }

        MeshData mesh = buffer.build();
        if (mesh != null) BufferUploader.drawWithShader(mesh);

        RenderSystem.colorMask(true, true, true, true);
        RenderSystem.enableCull();
        // Blending is left on afterwards and depth writes stay enabled.
        RenderSystem.enableBlend();
    }

    /** Corduroy ring path shared by the rim puffs and the depth occluder. */
    private static double rimRadius(double angle, float radius, float t) {
        // The radius varies within ±7.5% through 5 and 11 lobes that drift over time. For example,
        // radius 200 gives 185..215.
        return radius * (1.0
            + 0.050 * Math.sin(5.0 * angle + t * 0.05)
            + 0.025 * Math.sin(11.0 * angle - t * 0.03));
    }

    private static void appendDepthDisc(BufferBuilder buffer, Matrix4f matrix,
                                        float cx, float cz, float y, float radius, float t) {
        float px0 = 0f, pz0 = 0f;
        // Same closed fan as the soft discs: the first pass only seeds the previous point.
        for (int i = 0; i <= SEGMENTS; i++) {
            double a = 2 * Math.PI * i / SEGMENTS;
            float px1 = cx + (float) (Math.cos(a) * rimRadius(a, radius, t));
            float pz1 = cz + (float) (Math.sin(a) * rimRadius(a, radius, t));
            if (i > 0) {
                buffer.addVertex(matrix, cx, y, cz);
                buffer.addVertex(matrix, px0, y, pz0);
                buffer.addVertex(matrix, px1, y, pz1);
            }
            px0 = px1;
            pz0 = pz1;
        }
    }

    private static void appendDepthQuad(BufferBuilder buffer, Matrix4f matrix,
                                        float ax, float ay, float az, float bx, float by, float bz,
                                        float cx, float cy, float cz, float dx, float dy, float dz) {
        // Two triangles, a-b-c and a-c-d. The corners must be given in order around the quad.
        buffer.addVertex(matrix, ax, ay, az);
        buffer.addVertex(matrix, bx, by, bz);
        buffer.addVertex(matrix, cx, cy, cz);
        buffer.addVertex(matrix, ax, ay, az);
        buffer.addVertex(matrix, cx, cy, cz);
        buffer.addVertex(matrix, dx, dy, dz);
    }

    private static float currentRadius(float t) {
        // The expand time comes from the radius, not EXPAND_TICKS. For example, 300 / 7 ≈ 42.9
        // ticks. The ease-out starts at 14 blocks/tick and slows to 0, averaging WAVE_SPEED.
        float expandTicks = maxRadius / WAVE_SPEED;
        if (t < expandTicks) {
            float p = t / expandTicks;
            float easeOut = 1f - (1f - p) * (1f - p);
            return maxRadius * easeOut;
        }
        if (t < expandTicks + HOLD_TICKS) return maxRadius;
        float p = (t - expandTicks - HOLD_TICKS) / CLOSE_TICKS;
        // The close is ease-in, for example 75% of the radius at p = 0.5. The max() holds 0 past
        // the end until the tick handler switches the effect off.
        return maxRadius * Math.max(0f, 1f - p * p);
    }
}
