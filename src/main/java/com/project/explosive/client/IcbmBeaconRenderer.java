package com.project.explosive.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

import org.joml.Matrix4f;

/**
 * Draws a glowing trail for every tracked missile:
 *   • a color-gradient ribbon behind the missile's recent positions;
 *   • a layered glowing head at the missile (halo + colored bloom + core);
 *   • after impact, the beacon fades out before disappearing.
 *
 * The trail is client-side only: positions are pushed through {@link #update}
 * into a rolling ring buffer, and rendering happens in
 * {@link RenderLevelStageEvent} on the AFTER_TRANSLUCENT_BLOCKS stage as
 * world-space geometry.
 */
@EventBusSubscriber(modid = "projectexplosive", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public class IcbmBeaconRenderer {

    /** Number of recent positions kept per missile. */
    private static final int TAIL_LENGTH = 24;
    /** Ticks without a position update before the beacon is dropped (≈ 3s at 20 TPS). */
    private static final int IDLE_TIMEOUT_TICKS = 60;
    /** Ticks to fade out after impact (≈ 2s at 20 TPS). */
    private static final int FADE_TICKS = 40;

    /**
     * Plain HashMap with no locking: update, the tick handler and the render handler must all run
     * on the same thread.
     */
    private static final Map<Integer, Beacon> beacons = new HashMap<>();

    // ────────────────────────────────────────────────────────────────
    // Push-based update
    // ────────────────────────────────────────────────────────────────

    /**
     * Records one sampled position for the given missile and refreshes its
     * velocity and warhead, so the trail palette can change without restarting
     * the trail. Creates the beacon on first call.
     */
    public static void update(int entityId, double x, double y, double z,
                              double vx, double vy, double vz, boolean exploded, int warhead) {
        // The first update for an id creates the beacon and later ones reuse it, so a reused
        // entity id continues the old trail.
        Beacon b = beacons.computeIfAbsent(entityId, k -> new Beacon());
        b.pushPosition(x, y, z, vx, vy, vz);
        // Every update resets the idle clock, including updates after impact.
        b.ticksSinceLastUpdate = 0;
        b.warhead = warhead;
        // exploded only ever latches to true; an update with exploded=false never clears it. Each
        // exploded=true update restarts the fade at FADE_TICKS, so the beacon stays at full
        // strength until impact reports stop.
        if (exploded) {
            b.exploded = true;
            b.fadeTicks = FADE_TICKS;
        }
    }

    /** Drops all beacons. */
    public static void clear() {
        beacons.clear();
    }

    // ────────────────────────────────────────────────────────────────
    // Lifecycle ticking (idle timeout + post-impact fade)
    // ────────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // A paused game freezes both the idle and the fade counters, so beacons survive the pause.
        if (Minecraft.getInstance().isPaused()) {
            return;
        }
        // Explicit iterator so entries can be removed during the loop without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<Integer, Beacon>> it = beacons.entrySet().iterator();
        while (it.hasNext()) {
            Beacon b = it.next().getValue();
            b.ticksSinceLastUpdate++;
            if (b.exploded) {
                // A fade set to 40 reaches 0 after 40 ticks and the entry is removed. The continue
                // skips the idle check, because a second it.remove() on the same entry would throw
                // IllegalStateException.
                b.fadeTicks--;
                if (b.fadeTicks <= 0) {
                    it.remove();
                    continue;
                }
            }
            // Strictly greater: a beacon survives 60 ticks without updates and is dropped on the
            // 61st.
            if (b.ticksSinceLastUpdate > IDLE_TIMEOUT_TICKS) {
                it.remove();
            }
        }
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // Only client-level unloads clear the map; server-level unloads in the same process also
        // fire this event.
        if (event.getLevel().isClientSide()) {
            clear();
        }
    }

    // ────────────────────────────────────────────────────────────────
    // Render
    // ────────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The handler fires for every stage. Drawing only here puts the glow over translucent
        // terrain, once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }
        if (beacons.isEmpty()) {
            return;
        }
        Camera camera = event.getCamera();
        Vec3 camPos = camera.getPosition();
        PoseStack pose = event.getPoseStack();

        pose.pushPose();
        // Vertices are emitted in absolute world coordinates, and this translation makes them
        // camera-relative.
        pose.translate(-camPos.x, -camPos.y, -camPos.z);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Culling is off because the winding of ribbons and billboards depends on the view side.
        // Depth writes are off so overlapping translucent quads don't hide one another.
        RenderSystem.disableCull();
        RenderSystem.depthMask(false);
        RenderSystem.setShader(GameRenderer::getPositionColorShader);

        Matrix4f matrix = pose.last().pose();
        // All beacons share one QUADS batch, so every emitter must add exactly four vertices per
        // quad or the rest of the mesh is misaligned.
        BufferBuilder buf = Tesselator.getInstance()
                .begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);

        for (Beacon b : beacons.values()) {
            b.render(buf, matrix, camPos);
        }

        // build() yields null when no vertex was added, for example when every beacon is too close
        // or too faint.
        MeshData mesh = buf.build();
        if (mesh != null) {
            BufferUploader.drawWithShader(mesh);
        }

        // Restores the state changed above, in reverse order.
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        pose.popPose();
    }

    // ────────────────────────────────────────────────────────────────
    // Beacon state + geometry emission
    // ────────────────────────────────────────────────────────────────

    private static class Beacon {
        // Ring buffer of positions; tailHead is the next slot to write, so the
        // newest sample sits just before it.
        final double[][] tail = new double[TAIL_LENGTH][3];
        /**
         * tailFilled counts valid samples, up to TAIL_LENGTH. Slots beyond it still hold zeros and
         * must not be read.
         */
        int tailHead = 0;
        int tailFilled = 0;
        // Live flight state from the most recent update.
        double vx, vy, vz;
        int ticksSinceLastUpdate = 0;
        boolean exploded = false;
        int fadeTicks = 0;
        /** Live warhead — set each update so the palette follows it. */
        int warhead = 0;

        void pushPosition(double x, double y, double z, double vx, double vy, double vz) {
            tail[tailHead][0] = x;
            tail[tailHead][1] = y;
            tail[tailHead][2] = z;
            // Writing slot 23 wraps tailHead to 0, and the 25th push overwrites the oldest sample.
            tailHead = (tailHead + 1) % TAIL_LENGTH;
            tailFilled = Math.min(tailFilled + 1, TAIL_LENGTH);
            this.vx = vx;
            this.vy = vy;
            this.vz = vz;
        }

        /** Fade multiplier: 1.0 while flying, ramping to 0.0 over the post-explosion fade. */
        float fadeMul() {
            if (!exploded) return 1.0f;
            // fadeTicks 20 of 40 gives 0.5.
            return Math.max(0.0f, fadeTicks / (float) FADE_TICKS);
        }

        /**
         * Renders the beacon at the position most recently pushed by
         * {@link #update} (not interpolated). Sizes and intensity depend on the
         * head's distance to the camera and on the post-impact fade.
         */
        void render(BufferBuilder buf, Matrix4f m, Vec3 cam) {
            // No sample pushed yet, so there is nothing to draw.
            if (tailFilled == 0) return;

            // Newest sample = the head.
            int latest = (tailHead - 1 + TAIL_LENGTH) % TAIL_LENGTH;
            double hx = tail[latest][0];
            double hy = tail[latest][1];
            double hz = tail[latest][2];

            // Distance is measured from the head only, so the whole trail shares one size and one
            // visibility.
            double headDist = Math.sqrt(
                    (hx - cam.x) * (hx - cam.x) +
                    (hy - cam.y) * (hy - cam.y) +
                    (hz - cam.z) * (hz - cam.z));

            float fade = fadeMul();
            // Invisible within 50 blocks, ramping to full visibility at 170 blocks.
            float vis = fade * clamp01((float) ((headDist - 50.0) / 120.0));
            // At 110 blocks vis is 60/120 = 0.5 times fade. Below about 51.2 blocks nothing is
            // drawn at all.
            if (vis <= 0.01f) return;

            // At 500 blocks headW is 500 × 0.012 = 6, times the palette's widthMul.
            Palette p = Palette.forWarhead(warhead);

            // World-space head width grows with distance, clamped to [1.5, 55].
            float headW = (float) Math.max(1.5, Math.min(55.0, headDist * 0.012)) * p.widthMul;

            // --- Ribbon along the tail, tapering and fading toward the oldest sample.
            int totalSegments = tailFilled - 1;
            // With a single sample totalSegments is 0, so no ribbon or blobs are drawn, only the
            // head.
            for (int seg = 0; seg < totalSegments; seg++) {
                // Adding 2 × TAIL_LENGTH keeps the left operand non-negative, because Java's %
                // returns negative results for negative operands. With tailHead 0 and seg+1 = 23,
                // the raw value is -24.
                int idxNewer = (tailHead - 1 - seg + TAIL_LENGTH * 2) % TAIL_LENGTH;
                int idxOlder = (tailHead - 1 - (seg + 1) + TAIL_LENGTH * 2) % TAIL_LENGTH;

                double ax = tail[idxNewer][0], ay = tail[idxNewer][1], az = tail[idxNewer][2];
                double bx = tail[idxOlder][0], by = tail[idxOlder][1], bz = tail[idxOlder][2];

                // 0 at head, 1 at tail end of the trail.
                float tA = (float) seg / totalSegments;
                float tB = (float) (seg + 1) / totalSegments;
                // Width tapers to 18% of headW at the oldest sample.
                float wA = headW * (1f - 0.82f * tA);
                float wB = headW * (1f - 0.82f * tB);

                // Colors go linearly from tip at the head to tail at the end, and the int cast
                // truncates.
                int rA = (int) (p.tipR + (p.tailR - p.tipR) * tA);
                int gA = (int) (p.tipG + (p.tailG - p.tipG) * tA);
                int bA = (int) (p.tipB + (p.tailB - p.tipB) * tA);
                int rB = (int) (p.tipR + (p.tailR - p.tipR) * tB);
                int gB = (int) (p.tipG + (p.tailG - p.tipG) * tB);
                int bB = (int) (p.tipB + (p.tailB - p.tipB) * tB);

                // Hot near the head, then drop off steeply.
                int aA = (int) ((1f - tA) * (1f - tA) * p.trailAlpha * vis);
                int aB = (int) ((1f - tB) * (1f - tB) * p.trailAlpha * vis);
                // Quadratic falloff: at t = 0.5 alpha is a quarter of trailAlpha × vis. Segments
                // with both ends at alpha 3 or below are skipped.
                if (aA <= 3 && aB <= 3) continue;

                emitRibbon(buf, m, cam, ax, ay, az, bx, by, bz, wA, wB, rA, gA, bA, aA, rB, gB, bB, aB);
            }

            // Mid-trail blobs: camera-facing billboards at each interior sample
            // give the flat ribbon some volume.
            for (int seg = 1; seg < totalSegments; seg++) {
                // Starting at seg 1 skips the head sample, which the head billboards cover. The
                // loop stops before the oldest sample.
                int idx = (tailHead - 1 - seg + TAIL_LENGTH * 2) % TAIL_LENGTH;
                float tj = (float) seg / totalSegments;
                float wj = headW * (1f - 0.82f * tj);
                int rj = (int) (p.tipR + (p.tailR - p.tipR) * tj);
                int gj = (int) (p.tipG + (p.tailG - p.tipG) * tj);
                int bj = (int) (p.tipB + (p.tailB - p.tipB) * tj);
                int aj = (int) ((1f - tj) * (1f - tj) * p.trailAlpha * vis);
                if (aj <= 3) continue;
                // Blobs are 15% wider than the ribbon at the same sample.
                emitBillboard(buf, m, cam, tail[idx][0], tail[idx][1], tail[idx][2],
                        wj * 1.15f, rj, gj, bj, aj);
            }

            // --- Glowing head: halo → colored bloom → core ---
            emitBillboard(buf, m, cam, hx, hy, hz, headW * p.haloSize, p.haloR, p.haloG, p.haloB, (int) (60 * vis));
            // Drawn from largest to smallest (halo, bloom, core), so the brighter layers blend on
            // top.
            emitBillboard(buf, m, cam, hx, hy, hz, headW * 2.6f, p.midR, p.midG, p.midB, (int) (140 * vis));
            emitBillboard(buf, m, cam, hx, hy, hz, headW * 1.5f, p.coreR, p.coreG, p.coreB, (int) (240 * vis));
        }

        /** Per-warhead trail palette: width, alpha, halo size and colors. */
        private record Palette(float widthMul, int trailAlpha, float haloSize,
                int tipR, int tipG, int tipB, int tailR, int tailG, int tailB,
                int haloR, int haloG, int haloB, int midR, int midG, int midB, int coreR, int coreG, int coreB) {
            /**
             * Warheads 1 and 2 have their own palettes. Any other value, including the initial 0,
             * gets the widest one.
             */
            static Palette forWarhead(int warhead) {
                return switch (warhead) {
                    case 1 -> new Palette(1.00f, 165, 5.0f,
                            255, 215, 160, 220, 215, 205,     // tip → tail
                            255, 140,  50,                      // halo
                            255, 195, 105,                      // bloom
                            255, 250, 230);                     // core
                    case 2 -> new Palette(0.60f, 130, 4.0f,
                            255, 120,  80, 175, 120, 110,     // tip → tail
                            230,  60,  40,                     // halo
                            255, 110,  70,                      // bloom
                            255, 235, 215);                     // core
                    default -> new Palette(1.45f, 190, 6.0f,
                            190, 255, 140, 170, 190, 160,     // tip → tail
                            120, 220,  70,                     // halo
                            180, 240, 130,                      // bloom
                            235, 255, 215);                     // core
                };
            }
        }

        private static float clamp01(float v) {
            return v < 0f ? 0f : (v > 1f ? 1f : v);
        }

        /** Camera-facing (billboarded) quad around a point — used for the head glow and trail blobs. */
        private static void emitBillboard(BufferBuilder buf, Matrix4f m, Vec3 cam,
                                           double x, double y, double z, float size,
                                           int r, int g, int b, int a) {
            // Alpha 3 or below is skipped, matching the ribbon cut-off.
            if (a <= 3) return;
            double tx = cam.x - x, ty = cam.y - y, tz = cam.z - z;
            double tl = Math.sqrt(tx * tx + ty * ty + tz * tz);
            // A point at the camera position has no facing direction.
            if (tl < 1e-6) return;
            tx /= tl; ty /= tl; tz /= tl;
            // Right = cross(worldUp, towardCamera); if degenerate (looking straight up/down) use X.
            double rx = tz, ry = 0.0, rz = -tx;
            double rl = Math.sqrt(rx * rx + rz * rz);
            if (rl < 1e-6) { rx = 1.0; ry = 0.0; rz = 0.0; rl = 1.0; }
            rx /= rl; ry /= rl; rz /= rl;
            // Up = cross(towardCamera, right)
            double ux = ty * rz - tz * ry;
            double uy = tz * rx - tx * rz;
            double uz = tx * ry - ty * rx;

            float h = size * 0.5f;
            // Corners go around the quad in order; swapping two of them would cross it into a
            // bow-tie.
            vert(buf, m, x - rx * h - ux * h, y - ry * h - uy * h, z - rz * h - uz * h, r, g, b, a);
            vert(buf, m, x + rx * h - ux * h, y + ry * h - uy * h, z + rz * h - uz * h, r, g, b, a);
            vert(buf, m, x + rx * h + ux * h, y + ry * h + uy * h, z + rz * h + uz * h, r, g, b, a);
            vert(buf, m, x - rx * h + ux * h, y - ry * h + uy * h, z - rz * h + uz * h, r, g, b, a);
        }

        /**
         * A camera-facing ribbon quad spanning the segment [A,B], widened
         * sideways relative to the view so it reads from any angle.
         */
        private static void emitRibbon(BufferBuilder buf, Matrix4f m, Vec3 cam,
                                        double ax, double ay, double az,
                                        double bx, double by, double bz,
                                        float wA, float wB,
                                        int rA, int gA, int bA, int aA,
                                        int rB, int gB, int bB, int aB) {
            // A zero-length segment, from two identical samples, is skipped.
            double sx = bx - ax, sy = by - ay, sz = bz - az;
            double sl = Math.sqrt(sx * sx + sy * sy + sz * sz);
            if (sl < 1e-6) return;
            sx /= sl; sy /= sl; sz /= sl;

            double tax = cam.x - ax, tay = cam.y - ay, taz = cam.z - az;
            // Side = segment × toward-camera, which puts the width across the view. It is computed
            // separately at B so each end faces the camera from its own position.
            double sax = sy * taz - sz * tay;
            double say = sz * tax - sx * taz;
            double saz = sx * tay - sy * tax;
            double sal = Math.sqrt(sax * sax + say * say + saz * saz);
            // When the camera lies on the segment's line, the horizontal perpendicular of the
            // segment is used. If the segment is vertical that is zero too, and X is used.
            if (sal < 1e-6) {
                sax = -sz; say = 0.0; saz = sx;
                sal = Math.sqrt(sax * sax + saz * saz);
            }
            if (sal < 1e-6) { sax = 1.0; say = 0.0; saz = 0.0; sal = 1.0; }
            sax /= sal; say /= sal; saz /= sal;

            double tbx = cam.x - bx, tby = cam.y - by, tbz = cam.z - bz;
            double sbx = sy * tbz - sz * tby;
            double sby = sz * tbx - sx * tbz;
            double sbz = sx * tby - sy * tbx;
            double sbl = Math.sqrt(sbx * sbx + sby * sby + sbz * sbz);
            if (sbl < 1e-6) {
                sbx = -sz; sby = 0.0; sbz = sx;
                sbl = Math.sqrt(sbx * sbx + sbz * sbz);
            }
            if (sbl < 1e-6) { sbx = 1.0; sby = 0.0; sbz = 0.0; sbl = 1.0; }
            sbx /= sbl; sby /= sbl; sbz /= sbl;

            // The order A+, A−, B−, B+ walks around the quad; swapping the B pair would cross it.
            vert(buf, m, ax + sax * wA, ay + say * wA, az + saz * wA, rA, gA, bA, aA);
            vert(buf, m, ax - sax * wA, ay - say * wA, az - saz * wA, rA, gA, bA, aA);
            vert(buf, m, bx - sbx * wB, by - sby * wB, bz - sbz * wB, rB, gB, bB, aB);
            vert(buf, m, bx + sbx * wB, by + sby * wB, bz + sbz * wB, rB, gB, bB, aB);
        }

        private static void vert(BufferBuilder buf, Matrix4f m,
                                  double x, double y, double z, int r, int g, int b, int a) {
            buf.addVertex(m, (float) x, (float) y, (float) z).setColor(r, g, b, a);
        }
    }
}
