/*
 * Adds a full-screen post-processing pass on the client while a shockwave or flash is active,
 * feeding it ring centres, radii, distortion strengths and flash, chromatic and heat values.
 * onRenderLevel runs once per world render: it returns early unless it is the AFTER_LEVEL stage,
 * shaders are enabled and an effect is live. It then builds the PostChain through ensureLoaded,
 * fills the composite pass in updateUniforms, processes the chain and restores render state. The
 * chain, its composite pass, the last target size and a load-failure flag are shared static state.
 * A client-side level unload clears all of them so loading is retried.
 */
package com.project.explosive.client;

import com.mojang.blaze3d.shaders.AbstractUniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.logging.LogUtils;
import com.project.explosive.Config;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.EffectInstance;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.slf4j.Logger;

@EventBusSubscriber(modid = "projectexplosive", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public class ExplosionPostProcessor {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final ResourceLocation EFFECT = ResourceLocation.fromNamespaceAndPath("projectexplosive", "shaders/post/explosion_effect.json");
    /**
     * Smallest ring radius in screen UV units, scaled by shock strength from 55% (strength 0) to
     * 100% (strength 1) of this value.
     */
    private static final float MIN_SCREEN_RING_RADIUS = 0.14f;
    /**
     * Distance in blocks past which rings are enlarged. At 192 blocks the boost is 1 + (96/96) ×
     * 0.4 = 1.4.
     */
    private static final float FAR_BOOST_START = 96.0f;

    private static PostChain postChain;
    private static EffectInstance compositePass;
    /**
     * Target size the chain was last built or resized for. Zero means no chain has been sized yet.
     */
    private static int lastWidth;
    private static int lastHeight;
    /**
     * Latched after a load IOException so loading is not retried every frame. Only a client level
     * unload clears it.
     */
    private static boolean loadFailed;

    /**
     * Also true in potato mode and when the composite pass was not found, because neither is
     * checked here.
     */
    public static boolean isShaderActive() {
        return Config.enableExplosionShaders
            && ClientCompat.supportsVanillaPostChain()
            && !loadFailed
            && postChain != null;
    }

    /**
     * Builds the chain only when none exists or the main target changed size. A size change
     * rebuilds the whole chain rather than resizing it.
     */
    private static void ensureLoaded() {
        if (loadFailed || !Config.enableExplosionShaders || !ClientCompat.supportsVanillaPostChain()) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.getMainRenderTarget() == null) {
            return;
        }

        int w = mc.getMainRenderTarget().width;
        int h = mc.getMainRenderTarget().height;
        if (postChain != null && w == lastWidth && h == lastHeight) {
            return;
        }

        // The old chain is closed before a new one replaces it, so its render targets are not left
        // behind.
        closeChain();
        try {
            postChain = new PostChain(mc.getTextureManager(), mc.getResourceManager(), mc.getMainRenderTarget(), EFFECT);
            postChain.resize(w, h);
            lastWidth = w;
            lastHeight = h;
            // Stays null if the effect JSON has no pass with this name. onRenderLevel then skips
            // drawing.
            compositePass = findPass(postChain, "projectexplosive:explosion_composite");
        } catch (IOException e) {
            LOGGER.warn("Failed to load explosion post-processing shader; falling back to particles only.", e);
            loadFailed = true;
            closeChain();
        }
    }

    /**
     * Linear scan by pass name that returns the effect of the first match, or null when nothing
     * matches.
     */
    private static EffectInstance findPass(PostChain chain, String name) {
        for (PostPass pass : getPasses(chain)) {
            if (name.equals(pass.getName())) {
                return pass.getEffect();
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<PostPass> getPasses(PostChain chain) {
        try {
            Field f = PostChain.class.getDeclaredField("passes");
            f.setAccessible(true);
            return (List<PostPass>) f.get(chain);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not access PostChain.passes", e);
        }
    }

    /**
     * Can be called repeatedly. The composite pass is cleared even when no chain exists.
     */
    private static void closeChain() {
        if (postChain != null) {
            postChain.close();
            postChain = null;
        }
        compositePass = null;
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // Level unload also fires for server-side levels, so only the client level resets the
        // shader state.
        if (event.getLevel().isClientSide()) {
            closeChain();
            loadFailed = false;
            lastWidth = 0;
            lastHeight = 0;
        }
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            return;
        }
        if (!Config.enableExplosionShaders || Config.isPotatoMode() || !ClientCompat.supportsVanillaPostChain()) {
            return;
        }
        // Returns before ensureLoaded, so the chain is not built until a shock or flash actually
        // needs it.
        if (!ShockwaveShader.hasActiveShock() && !FlashEffectManager.hasFlash()) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            return;
        }

        ensureLoaded();
        if (postChain == null || compositePass == null) {
            return;
        }

        int w = mc.getMainRenderTarget().width;
        int h = mc.getMainRenderTarget().height;
        if (w != lastWidth || h != lastHeight) {
            postChain.resize(w, h);
            lastWidth = w;
            lastHeight = h;
        }

        Camera camera = mc.gameRenderer.getMainCamera();
        // Rotation-only view matrix (pitch, then yaw + 180°). No translation is needed because
        // projectToScreen passes camera-relative positions.
        Matrix4f viewMatrix = new Matrix4f()
            .identity()
            .rotate((float) Math.toRadians(camera.getXRot()), 1.0F, 0.0F, 0.0F)
            .rotate((float) Math.toRadians(camera.getYRot() + 180.0F), 0.0F, 1.0F, 0.0F);
        Matrix4f projMatrix = new Matrix4f(event.getProjectionMatrix());

        // Returns early when no effect is strong enough, which avoids running a full-screen pass
        // for nothing.
        if (!updateUniforms(mc, event.getPartialTick().getGameTimeDeltaPartialTick(true), viewMatrix, projMatrix)) {
            return;
        }

        postChain.process(event.getPartialTick().getGameTimeDeltaPartialTick(true));
        // After the chain runs, the main target is bound for writing again and blend, depth write
        // and culling are reset, so later rendering draws with the expected state.
        mc.getMainRenderTarget().bindWrite(false);
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableBlend();
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
    }

    /**
     * Fills up to three shock slots. A slot keeps the defaults (screen centre, radius 0, strength
     * 0) when fewer shocks exist or its shock projects off-screen. Returns false when nothing
     * exceeds 0.02.
     */
    private static boolean updateUniforms(Minecraft mc, float partialTick, Matrix4f viewMatrix, Matrix4f projMatrix) {
        float[] cx = {0.5f, 0.5f, 0.5f};
        float[] cy = {0.5f, 0.5f, 0.5f};
        float[] radii = {0.0f, 0.0f, 0.0f};
        float[] strength = {0.0f, 0.0f, 0.0f};

        List<ShockwaveShader.ShockView> shocks = Config.enableDistortion
            ? ShockwaveShader.getActiveShocks(3, partialTick)
            : List.of();

        for (int i = 0; i < shocks.size(); i++) {
            ShockwaveShader.ShockView shock = shocks.get(i);
            float[] screen = projectToScreen(mc, shock.x(), shock.y(), shock.z(), viewMatrix, projMatrix);
            if (screen == null) {
                continue;
            }
            cx[i] = screen[0];
            cy[i] = screen[1];

            float lifeT = shock.lifeProgress();
            float worldRadius = lifeT * shock.maxWorldRadius();
            float dist = screen[2];
            // The ring size seen on screen is world radius divided by distance, with distance
            // floored at 4. Example: radius 20 at 100 blocks gives 20/100 × 0.85 = 0.17. The far
            // boost is 1 + (4/96) × 0.4 ≈ 1.017, so the ring is about 0.173, above a 0.14 minimum
            // at strength 1.
            float angularRadius = worldRadius / Math.max(4.0f, dist) * 0.85f;
            float farBoost = 1.0f + Mth.clamp((dist - FAR_BOOST_START) / FAR_BOOST_START, 0.0f, 40.0f) * 0.4f;
            float minRadius = MIN_SCREEN_RING_RADIUS * (0.55f + 0.45f * shock.strength());
            radii[i] = Mth.clamp(Math.max(angularRadius * farBoost, minRadius), 0.0f, 0.95f);

            // The ring fades in over the first 10% of its life and out over the last 35%. At lifeT
            // 0.8, fadeOut is about 0.61.
            float fadeIn = smoothstep(0.0f, 0.10f, lifeT);
            float fadeOut = 1.0f - smoothstep(0.65f, 1.0f, lifeT);
            float envelope = Math.min(fadeIn, fadeOut);
            // Strength grows from 128 blocks and reaches 1.7× at 1152 blocks. The result is capped
            // at 0.42.
            float distStrengthBoost = 1.0f + Mth.clamp((dist - 128.0f) / 512.0f, 0.0f, 2.0f) * 0.35f;
            strength[i] = Mth.clamp(shock.strength() * envelope * Config.explosionShaderIntensity * distStrengthBoost, 0.0f, 0.42f);
        }

        float maxStrength = Math.max(Math.max(strength[0], strength[1]), strength[2]);
        float chromatic = Mth.clamp(maxStrength * 0.35f, 0.0f, 1.0f);
        float flash = 0.0f;
        float heat = 0.0f;

        if (FlashEffectManager.hasFlash()) {
            flash = FlashEffectManager.getFlashIntensity() * Config.flashIntensityMultiplier;
            heat = Mth.clamp(FlashEffectManager.getRedTint() + FlashEffectManager.getOrangeTint(), 0.0f, 1.0f);
            // When no shocks were collected, the flash is centred on the explosion position
            // through slot 1.
            if (shocks.isEmpty() && ScreenShakeManager.hasExplosionPos()) {
                Vec3 pos = ScreenShakeManager.getExplosionPos();
                float[] screen = projectToScreen(mc, pos.x, pos.y, pos.z, viewMatrix, projMatrix);
                if (screen != null) {
                    cx[0] = screen[0];
                    cy[0] = screen[1];
                }
            }
            chromatic = Math.max(chromatic, flash * 0.22f);
        }

        if (maxStrength < 0.02f && flash < 0.02f) {
            return false;
        }

        // Game time wraps every 4096 ticks (204.8 s) so the float seconds value keeps its
        // precision.
        float timeSec = ((mc.level.getGameTime() % 4096L) + partialTick) / 20.0f;
        setUniform(compositePass, "Center1", cx[0], cy[0]);
        setUniform(compositePass, "Center2", cx[1], cy[1]);
        setUniform(compositePass, "Center3", cx[2], cy[2]);
        setUniform(compositePass, "RingRadii", radii[0], radii[1], radii[2]);
        setUniform(compositePass, "DistortStrengths", strength[0], strength[1], strength[2]);
        setUniform(compositePass, "FlashAmount", flash);
        setUniform(compositePass, "Chromatic", chromatic);
        setUniform(compositePass, "HeatTint", heat);
        setUniform(compositePass, "Time", timeSec);
        return true;
    }

    /**
     * Returns screen UV (0..1 when on-screen) plus distance in blocks, or null. Points behind the
     * camera (w near zero or negative) are rejected. Points beyond ±2.5 in NDC are also rejected,
     * while slightly off-screen points are kept so their rings can reach the edge.
     */
    private static float[] projectToScreen(Minecraft mc, double x, double y, double z, Matrix4f viewMatrix, Matrix4f projMatrix) {
        Camera camera = mc.gameRenderer.getMainCamera();
        Vec3 cam = camera.getPosition();
        float relX = (float) (x - cam.x);
        float relY = (float) (y - cam.y);
        float relZ = (float) (z - cam.z);
        float dist = Mth.sqrt(relX * relX + relY * relY + relZ * relZ);

        Vector4f pos = new Vector4f(relX, relY, relZ, 1.0f);
        pos.mul(viewMatrix);
        pos.mul(projMatrix);
        if (pos.w <= 0.00001f) {
            return null;
        }

        float ndcX = pos.x / pos.w;
        float ndcY = pos.y / pos.w;
        if (ndcX < -2.5f || ndcX > 2.5f || ndcY < -2.5f || ndcY > 2.5f) {
            return null;
        }

        return new float[] { ndcX * 0.5f + 0.5f, ndcY * 0.5f + 0.5f, dist };
    }

    /**
     * Uses the value count to pick the matching set overload. Counts outside 1..4 and a null
     * uniform are ignored.
     */
    private static void setUniform(EffectInstance pass, String name, float... values) {
        AbstractUniform uniform = pass.safeGetUniform(name);
        if (uniform == null) {
            return;
        }

        switch (values.length) {
            case 1 -> uniform.set(values[0]);
            case 2 -> uniform.set(values[0], values[1]);
            case 3 -> uniform.set(values[0], values[1], values[2]);
            case 4 -> uniform.set(values[0], values[1], values[2], values[3]);
            default -> {
            }
        }
    }

    /**
     * Hermite easing between the edges. For example, x halfway between edge0 and edge1 gives 0.5.
     */
    private static float smoothstep(float edge0, float edge1, float x) {
        float t = Mth.clamp((x - edge0) / (edge1 - edge0), 0.0f, 1.0f);
        return t * t * (3.0f - 2.0f * t);
    }
}
