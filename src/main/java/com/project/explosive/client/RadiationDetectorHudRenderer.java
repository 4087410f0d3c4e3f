/*
 * Draws a radiation readout panel above the hotbar, but only while either hand holds the radiation
 * detector. Each frame it reads the local player's level from RadiationOverlayRenderer and eases
 * the static shownLevel toward it. The bar colour, dose text, fill width and border pulse all come
 * from that eased value. shownLevel changes only while the panel is drawn, so after the detector
 * is put away it resumes easing from its last value.
 */
package com.project.explosive.client;

import com.project.explosive.item.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * Shows the local player's current radiation level as a labeled on-screen sievert bar
 * while a radiation detector is held — a readout panel sitting above the vanilla hotbar.
 * The bar fill eases toward the current level each frame; the border pulses once the
 * level passes the halfway mark.
 */
@OnlyIn(Dist.CLIENT)
@EventBusSubscriber(modid = "projectexplosive", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public class RadiationDetectorHudRenderer {

    private static final int PANEL_W = 116;
    private static final int PANEL_H = 30;
    private static final int BAR_H = 6;

    /** Detector level 1.0 reads as 6 Sv. */
    private static final float SIEVERTS_AT_MAX = 6.0f;

    /**
     * Persists across frames. Each drawn frame closes 15% of the gap: rising from 0 toward 1 it
     * reads 0.15, then 0.2775, and so on. Speed therefore depends on frame rate.
     */
    private static float shownLevel = 0.0f;

    @SubscribeEvent
    public static void onRenderOverlay(RenderGuiLayerEvent.Post event) {
        // The event fires once per GUI layer. Drawing only after the hotbar layer puts the panel
        // over it exactly once per frame.
        if (!event.getName().equals(VanillaGuiLayers.HOTBAR)) return;

        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) return;

        ItemStack mainHand = player.getMainHandItem();
        ItemStack offHand = player.getOffhandItem();
        if (!mainHand.is(ModItems.RADIATION_DETECTOR_ITEM.get()) &&
            !offHand.is(ModItems.RADIATION_DETECTOR_ITEM.get())) {
            return;
        }

        // The clamp keeps the colour grade, dose text and bar width within the 0..1 scale even if
        // the stored level exceeds it.
        float level = Mth.clamp(
                RadiationOverlayRenderer.getRadiationLevel(player.getUUID()), 0.0f, 1.0f);
        shownLevel += (level - shownLevel) * 0.15f;
        float shown = shownLevel;

        GuiGraphics g = event.getGuiGraphics();
        Font font = mc.font;
        int screenW = mc.getWindow().getGuiScaledWidth();
        int screenH = mc.getWindow().getGuiScaledHeight();

        int left = (screenW - PANEL_W) / 2;
        // The panel's bottom edge sits 64 px above the bottom of the screen.
        int top = screenH - 64 - PANEL_H; // lifted clear above the vanilla hotbar

        int barColor = gradeColor(shown);

        // Danger pulse on the border only — timer-driven (tick + partialTick), allocation-free.
        float pulse = 0.0f;
        if (shown > 0.5f) {
            // Phase advances 0.30 rad per tick, about 21 ticks per cycle. The amplitude grows from
            // 0 at shown 0.5 to 1 at shown 1.0, so at 0.75 the pulse peaks at 0.5.
            float t = (mc.player.tickCount + event.getPartialTick().getGameTimeDeltaPartialTick(true)) * 0.30f;
            pulse = (Mth.sin(t) * 0.5f + 0.5f) * ((shown - 0.5f) / 0.5f);
        }
        // Fully opaque version of the grade colour. The bottom and right edges use it, so only the
        // top and left edges pulse.
        int borderBase = 0xFF000000 | (barColor & 0x00FFFFFF);
        // Alpha ranges from 96 with no pulse to 255 at full pulse. The clamp keeps it within one
        // byte before the shift.
        int borderAlpha = 96 + (int) (pulse * 159.0f);
        int border = (Mth.clamp(borderAlpha, 0, 255) << 24) | (barColor & 0x00FFFFFF);

        // Panel: drop shadow, dark body, grade-colored (pulsing) border.
        g.fill(left + 2, top + 2, left + PANEL_W + 2, top + PANEL_H + 2, 0x66000000);
        g.fill(left, top, left + PANEL_W, top + PANEL_H, 0xE6101014);
        g.fill(left, top, left + PANEL_W, top + 1, border);
        g.fill(left, top + PANEL_H - 1, left + PANEL_W, top + PANEL_H, borderBase);
        g.fill(left, top, left + 1, top + PANEL_H, border);
        g.fill(left + PANEL_W - 1, top, left + PANEL_W, top + PANEL_H, borderBase);

        // Labeled dose readout.
        g.drawString(font, "RADIATION", left + 6, top + 5, 0xFFB8B8C0, true);
        // The eased level is scaled to sieverts. For example, 0.5 reads "3.00 Sv".
        String dose = String.format("%.2f Sv", shown * SIEVERTS_AT_MAX);
        // Right-aligned: the text ends 6 px inside the panel's right edge, whatever its width.
        g.drawString(font, dose, left + PANEL_W - 6 - font.width(dose), top + 5, barColor, true);

        // The bar: dark track, grade-colored fill with a bright top edge, quarter ticks.
        int barX = left + 6;
        // top + 30 - 6 - 6 + 2 = top + 20. The bar spans top + 20 to top + 26.
        int barY = top + PANEL_H - BAR_H - 6 + 2;
        int barW = PANEL_W - 12;
        g.fill(barX, barY, barX + barW, barY + BAR_H, 0xFF26262C);
        // barW is 104, so shown 0.5 fills 52 px. Tiny levels truncate to 0 and draw no fill or
        // highlight.
        int fillW = (int) (barW * shown);
        if (fillW > 0) {
            g.fill(barX, barY, barX + fillW, barY + BAR_H, barColor);
            g.fill(barX, barY, barX + fillW, barY + 1, lighten(barColor));
        }
        for (int q = 1; q <= 3; q++) {
            // Quarter marks at 26, 52 and 78 px from the bar's left end.
            int tx = barX + (barW * q) / 4;
            g.fill(tx, barY, tx + 1, barY + BAR_H, 0x55000000);
        }
    }

    /** Green -> yellow -> red grading. */
    private static int gradeColor(float t) {
        // Red rises over the first half, then green falls. t = 0.25 gives (127, 255, 0), t = 0.75
        // gives (255, 127, 0) and t = 1 gives (255, 0, 0).
        float r, g, b;
        if (t < 0.5f) {
            float k = t / 0.5f;
            r = k; g = 1.0f; b = 0.0f;
        } else {
            float k = (t - 0.5f) / 0.5f;
            r = 1.0f; g = 1.0f - k; b = 0.0f;
        }
        int ri = (int) (r * 255.0f), gi = (int) (g * 255.0f), bi = (int) (b * 255.0f);
        return 0xFF000000 | (ri << 16) | (gi << 8) | bi;
    }

    private static int lighten(int argb) {
        // Adds 70 to each channel, capped at 255, and forces alpha to opaque. Used for the fill's
        // top-edge highlight.
        int r = Math.min(255, ((argb >> 16) & 0xFF) + 70);
        int g = Math.min(255, ((argb >> 8) & 0xFF) + 70);
        int b = Math.min(255, (argb & 0xFF) + 70);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }
}
