package com.project.explosive.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.project.explosive.Config;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

/**
 * Client-side radiation overlay renderer
 * Tints irradiated entities green
 * The strength of the green tint scales with radiation exposure level
 */
@OnlyIn(Dist.CLIENT)
@EventBusSubscriber(modid = "projectexplosive", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public class RadiationOverlayRenderer {

    // Store radiation levels per entity (0.0 to 1.0)
    private static final Map<UUID, Float> entityRadiationLevels = new ConcurrentHashMap<>();
    /**
     * Pre and Post use the same threshold, so the colour reset matches the tint.
     */
    private static final float MIN_RADIATION_FOR_TINT = 0.04f;
    private static float targetLocalLevel = 0.0f;
    private static float smoothedLocalLevel = 0.0f;

    /**
     * Replaces the whole map; null leaves it empty.
     */
    public static void updateRadiationLevels(Map<UUID, Float> levels) {
        entityRadiationLevels.clear();
        if (levels != null) entityRadiationLevels.putAll(levels);
    }

    /**
     * Get radiation level for an entity (0.0 to 1.0)
     */
    public static float getRadiationLevel(UUID entityId) {
        // Entities missing from the map read as 0.
        return entityRadiationLevels.getOrDefault(entityId, 0.0f);
    }

    /** Clears an entity's radiation locally so its tint stops immediately. */
    public static void clearRadiation(UUID entityId) {
        entityRadiationLevels.remove(entityId);
    }

    public static float getSmoothedLocalLevel() {
        return smoothedLocalLevel;
    }

    public static float getEffectiveRadiationLevel() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return 0.0f;
        float raw = getRadiationLevel(mc.player.getUUID());
        // Takes the higher value, so a rising level shows at once and a falling one trails the
        // smoothing.
        return Math.max(raw, smoothedLocalLevel);
    }

    public static float getGlowStrength(float radiationLevel) {
        // Higher exposure produces disproportionately more tint.
        float t = Mth.clamp(radiationLevel * com.project.explosive.Config.radiationShaderIntensity, 0.0f, 1.0f);
        // t = 0.5 gives 0.25 * (0.35 + 0.825) ≈ 0.29; t = 1 gives 2.0.
        return t * t * (0.35f + t * 1.65f);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // With no player, both levels reset so nothing carries into the next world.
        if (mc.player == null) {
            targetLocalLevel = 0.0f;
            smoothedLocalLevel = 0.0f;
            return;
        }

        targetLocalLevel = getRadiationLevel(mc.player.getUUID());
        // Rises faster (0.28 per tick) than it decays (0.12).
        float speed = targetLocalLevel > smoothedLocalLevel ? 0.28f : 0.12f;
        smoothedLocalLevel = Mth.lerp(speed, smoothedLocalLevel, targetLocalLevel);
        // Snaps the lerp tail to exactly 0.
        if (smoothedLocalLevel < 0.003f) smoothedLocalLevel = 0.0f;

        // Feed the radiation camera-shake channel while the local player is irradiated.
        if (smoothedLocalLevel > 0.05f) ScreenShakeManager.setRadiationShake(smoothedLocalLevel);
    }

    /**
     * Tint irradiated entities green by multiplying the shader color;
     * the post handler resets the color to white.
     */
    @SubscribeEvent
    public static void onRenderLivingPre(RenderLivingEvent.Pre<?, ?> event) {
        LivingEntity entity = event.getEntity();
        float radiationLevel = getRadiationLevel(entity.getUUID());
        if (radiationLevel <= MIN_RADIATION_FOR_TINT) return;

        float glow = getGlowStrength(radiationLevel);
        // Shift toward acid green: lower red and blue, raise green.
        float r = Mth.lerp(glow, 1.0f, 0.30f);
        float g = Mth.lerp(glow, 1.0f, 1.55f);
        float b = Mth.lerp(glow, 1.0f, 0.35f);

        // Shader colour is global render state and stays set until the Post handler resets it.
        // Batched geometry is drawn later with the colour of that moment: what is pending is
        // drawn first, untinted.
        if (event.getMultiBufferSource() instanceof MultiBufferSource.BufferSource pending) pending.endBatch();
        RenderSystem.setShaderColor(r, g, b, 1.0f);
    }

    @SubscribeEvent
    public static void onRenderLivingPost(RenderLivingEvent.Post<?, ?> event) {
        // Re-checks the Pre condition so only tinted entities trigger a reset.
        if (getRadiationLevel(event.getEntity().getUUID()) > MIN_RADIATION_FOR_TINT) {
            // The entity's batched geometry is drawn while the tint is still set.
            if (event.getMultiBufferSource() instanceof MultiBufferSource.BufferSource tinted) tinted.endBatch();
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        }
    }


}
