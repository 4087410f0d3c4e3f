/*
 * Tracks short-lived horizontal shockwave rings on the client, draws them, and exposes their state
 * to other code. trigger records a shock with its strength clamped to [0, 1]. Each unpaused client
 * tick ages every shock and removes it once its tick count reaches a lifetime derived from
 * strength, and unloading a client level clears them all. After translucent blocks render, the
 * newest shocks are drawn in one batch of additive, flat world-space tiles covering the band
 * between a dust tail and a raised crest.
 */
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
import net.neoforged.neoforge.event.level.LevelEvent;

import org.joml.Matrix4f;

@EventBusSubscriber(modid = "projectexplosive", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public class ShockwaveShader {

    /**
     * Lifetime in ticks at strength 0; lifetimeFor adds up to 38 more.
     */
    public static final int LIFETIME_TICKS = 42;

    private static final double PIXEL_SIZE = 1.0;

    private static final double EXPAND_SPEED = 1.7;
    /**
     * Every tile sits LIFT_HEIGHT above the shock origin, and the crest bulges up by DOME_HEIGHT
     * scaled by strength and distance.
     */
    private static final double LIFT_HEIGHT   = 0.5;
    private static final double DOME_HEIGHT   = 1.1;
    /**
     * MAX_TILES_PER_AXIS bounds the grid density for large rings; MAX_RENDERED_RINGS limits
     * drawing to the newest entries.
     */
    private static final int    MAX_TILES_PER_AXIS   = 110;
    private static final int    MAX_RENDERED_RINGS   = 6;

    /**
     * Ordered oldest to newest, because trigger appends and eviction removes index 0.
     */
    private static final List<Shock> active = new ArrayList<>();

    /**
     * lifeProgress is the 0..1 fraction of the lifetime, and maxWorldRadius is the radius the ring
     * reaches at the end of it.
     */
    public record ShockView(double x, double y, double z, float strength, float lifeProgress,
                            float maxWorldRadius) {}

    public static boolean hasActiveShock() { return !active.isEmpty(); }

    /**
     * Newest shock, with progress taken at the last whole tick.
     */
    public static ShockView getPrimaryShock() {
        if (active.isEmpty()) return null;
        return toView(active.get(active.size() - 1), 0f);
    }

    /**
     * Walks backward so the newest shock comes first; partialTick smooths progress between ticks.
     * Returns an empty list when there are no shocks or max is not positive.
     */
    public static List<ShockView> getActiveShocks(int max, float partialTick) {
        if (active.isEmpty() || max <= 0) return List.of();
        int count = Math.min(max, active.size());
        List<ShockView> out = new ArrayList<>(count);
        for (int i = active.size() - 1; i >= 0 && out.size() < max; i--) {
            out.add(toView(active.get(i), partialTick));
        }
        return out;
    }

    private static ShockView toView(Shock s, float partialTick) {
        float lifeT        = Mth.clamp((s.ticks + partialTick) / s.lifetime, 0f, 1f);
        float maxRadius    = (float) maxRadiusFor(s.strength);
        return new ShockView(s.x, s.y, s.z, s.strength, lifeT, maxRadius);
    }

    private static double maxRadiusFor(float strength) {
        // Linear in strength: 0 gives 12 blocks, 0.5 gives 71 and 1 gives 130; the current radius
        // is this times lifeProgress.
        return 12.0 + 118.0 * Mth.clamp(strength, 0f, 1f);
    }

    private static int lifetimeFor(float strength) {
        // Example: strength 0.5 gives 42 + 19 = 61 ticks, and strength 1 gives 80.
        return LIFETIME_TICKS + (int) (38f * Mth.clamp(strength, 0f, 1f));
    }

    /**
     * At most 16 shocks are kept; adding a 17th drops the oldest.
     */
    public static void trigger(double x, double y, double z, float strength) {
        active.add(new Shock(x, y, z, Math.max(0f, Math.min(1f, strength))));
        while (active.size() > 16) active.remove(0);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Pausing freezes every shock at its current age.
        if (Minecraft.getInstance().isPaused()) return;
        Iterator<Shock> it = active.iterator();
        while (it.hasNext()) {
            Shock s = it.next();
            s.ticks++;
            if (s.ticks >= s.lifetime) it.remove();
        }
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel().isClientSide()) active.clear();
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Draws once per frame, at the stage after translucent blocks.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        if (active.isEmpty()) return;

        Vec3 camPos    = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();

        pose.pushPose();
        // Translating by the negative camera position lets vertices be given in world coordinates.
        pose.translate(-camPos.x, -camPos.y, -camPos.z);

        RenderSystem.enableBlend();
        // Additive blending brightens what lies behind without darkening it. Depth writes are off
        // so rings do not hide each other, and culling is off so tiles are visible from below.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA,
                               GlStateManager.DestFactor.ONE);
        RenderSystem.disableCull();
        RenderSystem.depthMask(false);
        RenderSystem.setShader(GameRenderer::getPositionColorShader);

        Matrix4f matrix = pose.last().pose();
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(true);
        BufferBuilder buf = Tesselator.getInstance().begin(
            VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);

        // Only the newest MAX_RENDERED_RINGS shocks are drawn, all into one QUADS buffer and one
        // draw.
        int from = Math.max(0, active.size() - MAX_RENDERED_RINGS);
        for (int i = from; i < active.size(); i++) renderShock(buf, matrix, active.get(i), camPos, partialTick);

        MeshData mesh = buf.build();
        // build yields null when no vertex was added, which happens when every ring was skipped.
        if (mesh != null) BufferUploader.drawWithShader(mesh);

        // Restores the render state changed above for later passes.
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        pose.popPose();
    }

    private static void renderShock(BufferBuilder buf, Matrix4f matrix, Shock s,
                                    Vec3 camPos, float partialTick) {
        float lifeT       = Mth.clamp((s.ticks + partialTick) / s.lifetime, 0f, 1f);
        double maxRadius  = maxRadiusFor(s.strength);
        double radius     = lifeT * maxRadius;
        // Example: strength 1 at lifeT 0.5 gives a radius of 65 blocks; rings under half a block
        // are skipped.
        if (radius < 0.5) return;

        double dx = s.x - camPos.x, dy = s.y - camPos.y, dz = s.z - camPos.z;
        double camDist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Distant shocks get wider, longer and brighter rings: within 48 blocks the multiplier is
        // 1, at 168 blocks it is 2, and it is capped at 25.
        float distMul = (float) Mth.clamp(1.0 + (camDist - 48.0) / 120.0, 1.0, 25.0);

        // The crest narrows with age: strength 1, lifeT 0.5 and distMul 1 give 3.0 * 0.775 = 2.325
        // blocks.
        double crestW = (1.20 + 1.80 * s.strength) * (1.0 - lifeT * 0.45) * distMul;

        // The dust tail lengthens with age: the same case gives 20 * 0.85 = 17 blocks.
        double tailLen = (6.0 + 14.0 * s.strength) * (0.5 + 0.7 * lifeT) * distMul;

        float fade   = 1f - smoothstep(0.72f, 1f, lifeT);

        // Near with strength 1 and no fade, this gives about 68 * 0.343 = 23.3, and the distance
        // term saturates at distMul 6, giving about 44.9. Rings below alpha 4 are skipped.
        float baseAlpha = 68f * s.strength * fade * (0.28f + 0.38f * Math.min(distMul, 6f) / 6f);
        if (baseAlpha < 4f) return;

        double rInner = Math.max(0, radius - tailLen);
        double rOuter = radius + crestW * 2.2;
        double rOuterSq = rOuter * rOuter;
        double rInnerSq = rInner * rInner;

        // Example: rOuter 130 gives tiles of 260 / 110 ≈ 2.36 blocks, so about 110 tiles per axis
        // however large the ring; small rings use 1-block tiles.
        double tile = Math.max(1.0, (2.0 * rOuter) / MAX_TILES_PER_AXIS);   // 远距自适应块度，封 tile 总量
        float halfPixel = (float) (tile * 0.5 + 0.02);                      // 略大于 tile，相邻瓦片无缝接缝

        float ringYBase = (float) (s.y + LIFT_HEIGHT);
        double domeH = DOME_HEIGHT * s.strength * Math.min(distMul, 4.0);

        int minIx = (int) Math.floor((s.x - rOuter) / tile);
        int maxIx = (int) Math.ceil((s.x + rOuter) / tile);
        int minIz = (int) Math.floor((s.z - rOuter) / tile);
        int maxIz = (int) Math.ceil((s.z + rOuter) / tile);

        for (int ix = minIx; ix <= maxIx; ix++) {
            double px = ix * tile + tile * 0.5;
            double dxC = px - s.x, dxSq = dxC * dxC;
            // Columns wholly beyond the outer radius are skipped before the inner loop.
            if (dxSq > rOuterSq) continue;
            for (int iz = minIz; iz <= maxIz; iz++) {
                double pz = iz * tile + tile * 0.5;
                double dzC = pz - s.z;
                double distSq = dxSq + dzC * dzC;
                if (distSq > rOuterSq || distSq < rInnerSq) continue;
                double dist = Math.sqrt(distSq);

                double signed = dist - radius;
                // Gaussian crest: 1 on the ring and e^-1 ≈ 0.37 one crest width away on either
                // side.
                double crest = Math.exp(-(signed * signed) / (crestW * crestW));

                double dust = 0.0;
                // Dust exists only inside the ring: it rises quadratically from 0 at the tail end
                // to 1 at the crest and is damped where the crest is strong.
                if (signed <= 0.0) {
                    double t = (dist - rInner) / Math.max(0.01, tailLen);
                    dust = (t * t) * (1.0 - crest * 0.6);
                }

                // Brightness is the stronger of the crest and the reduced dust; tiles below alpha
                // 4 are dropped.
                double intensity = Math.max(crest, dust * 0.55);
                int pixelAlpha = (int) (baseAlpha * intensity);
                if (pixelAlpha < 4) continue;

                float heat = (float) crest;
                // Colour slides between two fixed RGB triples as the crest goes from 0 to 1, and
                // tiles ahead of the crest get a small, capped brightening.
                int r = (int) Mth.lerp(heat, 0xAA, 0xE1);
                int g = (int) Mth.lerp(heat, 0x9E, 0xB2);
                int b = (int) Mth.lerp(heat, 0x8A, 0x7A);
                if (signed > 0.0) {
                    float rim = (float) Math.min(1.0, crest + 0.15);
                    r = Math.min(0xE6, r + (int) (10 * rim));
                    g = Math.min(0xC3, g + (int) (8 * rim));
                    b = Math.min(0x8C, b + (int) (6 * rim));
                }

                // Crest tiles are raised, forming a low dome along the wavefront.
                float ringY = ringYBase + (float) (domeH * crest);
                float pxF = (float) px, pzF = (float) pz;
                // Four corners of a horizontal square around the tile centre, all sharing one
                // colour and alpha.
                buf.addVertex(matrix, pxF - halfPixel, ringY, pzF - halfPixel)
                   .setColor(r, g, b, pixelAlpha);
                buf.addVertex(matrix, pxF - halfPixel, ringY, pzF + halfPixel)
                   .setColor(r, g, b, pixelAlpha);
                buf.addVertex(matrix, pxF + halfPixel, ringY, pzF + halfPixel)
                   .setColor(r, g, b, pixelAlpha);
                buf.addVertex(matrix, pxF + halfPixel, ringY, pzF - halfPixel)
                   .setColor(r, g, b, pixelAlpha);
            }
        }
    }

    private static float smoothstep(float edge0, float edge1, float x) {
        // Clamped Hermite step: 0 at or below edge0 and 1 at or above edge1.
        float t = Math.max(0f, Math.min(1f, (x - edge0) / (edge1 - edge0)));
        return t * t * (3f - 2f * t);
    }

    /**
     * Only ticks changes after construction; lifetime is fixed from strength.
     */
    private static class Shock {
        final double x, y, z;
        final float strength;
        final int lifetime;
        int ticks = 0;

        Shock(double x, double y, double z, float strength) {
            this.x = x; this.y = y; this.z = z;
            this.strength = strength;
            this.lifetime = lifetimeFor(strength);
        }
    }
}
