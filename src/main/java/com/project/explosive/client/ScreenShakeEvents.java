/*
 * Connects client tick, level unload, world render, GUI and camera events to the shake, flash and
 * fast-particle systems. Each client tick advances ScreenShakeManager and FlashEffectManager, and
 * ticks the particle engine unless the game is paused. At the AFTER_PARTICLES stage it draws the
 * fast particles and then translates the pose stack by the shake offset. The camera-angle event
 * adds the shake's angle offsets, and after the crosshair layer a full-screen flash fill is drawn.
 */
package com.project.explosive.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.project.explosive.Config;
import com.project.explosive.client.particle.fast.FastParticleEngine;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.event.level.LevelEvent;

/**
 * Client-side event handler for screen shake and flash effects.
 * Applies shake as a pose translation after particles and as camera angle offsets.
 */
@EventBusSubscriber(modid = "projectexplosive", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public class ScreenShakeEvents {

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        ScreenShakeManager.update();
        FlashEffectManager.update();
        // The fast particle engine has no vanilla hook; it freezes while the game is paused.
        if (!Minecraft.getInstance().isPaused()) FastParticleEngine.INSTANCE.tick();
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // In single-player, server levels also fire unload. Only the client level's unload clears
        // the particles.
        if (event.getLevel().isClientSide()) FastParticleEngine.INSTANCE.clear();
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {

        // The event fires for every render stage. This handler acts once per frame, right after
        // vanilla particles.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;

        // Without a player, neither the particles nor the shake are rendered.
        if (player == null) {
            return;
        }

        // Fast particles before the shake offset; the model-view here is the camera rotation only,
        // the view its frustum planes need for camera-relative positions.
        FastParticleEngine.INSTANCE.render(RenderSystem.getModelViewMatrix(), event.getProjectionMatrix(),
                mc.gameRenderer.lightTexture(), event.getCamera(), event.getPartialTick().getGameTimeDeltaPartialTick(false));

        if (ScreenShakeManager.hasShake()) {

            float[] offset = ScreenShakeManager.getShakeOffset();

            if (offset[0] != 0 || offset[1] != 0 || offset[2] != 0) {

                // The translation goes onto the event's pose stack after the fast particles are
                // drawn, so they are not shifted by it.
                PoseStack poseStack = event.getPoseStack();

                // Shake translation
                poseStack.translate(offset[0], offset[1], offset[2]);
            }
        }
    }

    @SubscribeEvent
    public static void onRenderGuiOverlay(RenderGuiLayerEvent.Post event) {

        // Fires once per GUI layer. The flash is drawn only after the crosshair layer.
        if (!event.getName().equals(VanillaGuiLayers.CROSSHAIR)) {
            return;
        }

        // The flash is gated on Config.enableFlashEffect here. FlashEffectManager keeps updating
        // each tick even when the flag is off.
        if (Config.enableFlashEffect && FlashEffectManager.hasFlash()) {

            int argb = FlashEffectManager.getFlashOverlayArgb();

            // The unsigned shift isolates the alpha byte. A fully transparent colour skips the
            // fill.
            if ((argb >>> 24) == 0) {
                return;
            }

            GuiGraphics guiGraphics = event.getGuiGraphics();

            // GUI-scaled size, so the fill covers the whole screen at any GUI scale.
            int width = guiGraphics.guiWidth();
            int height = guiGraphics.guiHeight();

            // Full-screen flash overlay.
            guiGraphics.fill(0, 0, width, height, argb);
        }
    }

    @SubscribeEvent
    public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {

        if (ScreenShakeManager.hasShake()) {

            float[] angleOffset = ScreenShakeManager.getAngleOffset();

            if (angleOffset[0] != 0 || angleOffset[1] != 0 || angleOffset[2] != 0) {
                // Offsets are indexed as pitch, yaw and roll, and are added on top of the camera
                // angles computed for this frame.
                event.setPitch(event.getPitch() + angleOffset[0]);
                event.setYaw(event.getYaw() + angleOffset[1]);
                event.setRoll(event.getRoll() + angleOffset[2]);
            }
        }
    }
}
