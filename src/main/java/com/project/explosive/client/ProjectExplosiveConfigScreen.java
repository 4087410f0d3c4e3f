/*
 * A settings screen that edits static Config fields live through a cycle button, two on/off
 * toggles and three sliders. It saves them and returns to the parent screen on close. init() first
 * works out a row stride so that six rows plus Done fit the window. It stores panelTop and panelH,
 * which render() reuses to draw the panel behind the widgets. Several controls write one value
 * into a group of Config fields, so a single widget drives a whole set of settings. render() draws
 * the background, the panel, the widgets and finally the title, so the title stays on top.
 */
package com.project.explosive.client;

import com.project.explosive.Config;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class ProjectExplosiveConfigScreen extends Screen {
    
    private final Screen parent;
    
    // Branding icon drawn next to the title.
    public static final ResourceLocation MOD_ICON =
            ResourceLocation.fromNamespaceAndPath(
                    "projectexplosive", "textures/gui/mod_icon.png");
    /**
     * Pixel size of the square icon texture. It is passed to blit as the region size and as the
     * full texture size, both here and by PauseMenuButton's icon button.
     */
    public static final int ICON_TEX = 64;
    
    private static final int CELL_W = 220;
    private static final int CELL_H = 20;
    private static final int PAD = 14;
    /**
     * 220 + 2 * 14 = 248. The cells sit in the middle with 14 px of panel on each side.
     */
    private static final int PANEL_W = CELL_W + PAD * 2;
    private static final int TITLE_H = 18;
    private static final int DONE_GAP = 6;
    /**
     * Must equal the number of controls that init() adds before Done: quality, two toggles and
     * three sliders, six in all. If the controls change without this, rows end up outside the
     * drawn panel.
     */
    private static final int ROWS = 6;
    
    /** Computed in init() (clamped to the available screen height) and reused by render(). */
    private int panelTop;
    private int panelH;
    
    public ProjectExplosiveConfigScreen(Screen parent) {
        super(Component.literal("Project Explosive"));
        this.parent = parent;
    }
    
    @Override
    protected void init() {
        // ---- Fit the panel to the screen first ----------------------------------------
        // If the default layout is taller than the window, shrink the body spacing evenly so every
        // row + the Done button still get drawn on full-screen / small windows (nothing falls off
        // the panel). On roomy windows the rows keep their full natural spacing.
        int fixedRows = PAD * 2 + TITLE_H + DONE_GAP + CELL_H;
        // fixedRows = 28 + 18 + 6 + 20 = 72, so the full layout is 72 + 6 * 24 = 216 px tall. With
        // height 220, avail is 200. The loop tries vgap 4 (216), 3 (210) and 2 (204), then stops
        // at 1 (198 ≤ 200), giving a stride of 21. Below 212 px even vgap 0 does not fit, and the
        // panel stays taller than avail.
        int vgap = 4;
        int avail = this.height - 20;
        while (vgap > 0 && (fixedRows + ROWS * (CELL_H + vgap)) > avail) vgap--;
        int stride = CELL_H + vgap;
        this.panelH = fixedRows + ROWS * stride;
        // Centred vertically, but never closer than 10 px to the top. When the panel is taller
        // than the window, the top is pinned at 10 and the bottom extends past the window.
        this.panelTop = Math.max(10, (this.height - this.panelH) / 2);
        
        // Left edge of every control. It equals the panel's left + PAD, because PANEL_W / 2 - PAD
        // = CELL_W / 2.
        int x = (this.width / 2) - (CELL_W / 2);
        // The first row starts below the padding and the title band. render() draws the title at
        // top + PAD, inside that band.
        int y = panelTop + PAD + TITLE_H;
        
        // Row counter. Each i++ places a control one stride lower. After the six rows i is 6, and
        // Done is placed below that with the extra DONE_GAP.
        int i = 0;
        
        // Quality preset first — one-click performance vs quality.
        CycleButton<Config.QualityMode> quality = CycleButton.<Config.QualityMode>builder(q ->
                        Component.literal(q == Config.QualityMode.POTATO ? "Potato" : "Normal"))
                .withValues(Config.QualityMode.NORMAL, Config.QualityMode.POTATO)
                .withInitialValue(Config.qualityMode)
                .create(x, y + i++ * stride, CELL_W, CELL_H, Component.literal("Quality"),
                        (btn, val) -> Config.qualityMode = val);
        quality.setTooltip(Tooltip.create(Component.literal(
                "Potato: fewer particles, no post-FX — big FPS win on weak PCs.")));
        this.addRenderableWidget(quality);
        
        // ---- Effects ----
        addToggle(x, y + i++ * stride, Component.literal("Screen Effects"),
                Config.enableExplosionShaders, v -> {
                    // The initial state comes only from enableExplosionShaders, but each click
                    // writes all four flags. Flags that differed beforehand get aligned on the
                    // first change.
                    Config.enableExplosionShaders = v;
                    Config.enableDistortion = v;
                    Config.enableFlashEffect = v;
                    Config.enableRadiationShaders = v;
                }, "Blast distortion, detonation flash and green radiation tint. Disable if you use an Iris/Oculus shaderpack.");
        
        // ---- Destruction ----
        addToggle(x, y + i++ * stride, Component.literal("Destruction"),
                Config.enableBlockDestruction, v -> {
                    // Shown state comes from enableBlockDestruction alone. Each change sets
                    // terrain deformation to the same value.
                    Config.enableBlockDestruction = v;
                    Config.enableTerrainDeformation = v;
                }, "Craters, toppled buildings, dead terrain. Off = purely cosmetic blasts.");
        
        // ---- Sliders ----
        addSlider(x, y + i++ * stride, "Effect Intensity", Config.explosionShaderIntensity,
                0.0f, 2.0f, v -> {
                    // The slider starts at explosionShaderIntensity. Every change copies the same
                    // value to the flash and radiation intensities.
                    Config.explosionShaderIntensity = v;
                    Config.flashIntensityMultiplier = v;
                    Config.radiationShaderIntensity = v;
                }, "Strength of the screen effects (distortion, flash, radiation).");
        
        // If shake is disabled, the slider starts at 0 whatever multiplier is stored.
        addSlider(x, y + i++ * stride, "Screen Shake",
                (Config.enableScreenShake ? Config.screenShakeIntensityMultiplier : 0.0f),
                0.0f, 3.0f, v -> {
                    Config.screenShakeIntensityMultiplier = v;
                    // Values at or below 0.01 disable shake. The small multiplier is still stored
                    // as it stands.
                    Config.enableScreenShake = v > 0.01f;
                }, "How hard the camera shakes. 0 = disabled.");
        
        // The lower bound is 0.1, so particle density cannot be set to zero here.
        addSlider(x, y + i++ * stride, "Particles", Config.particleDensityMultiplier,
                0.1f, 2.0f, v -> Config.particleDensityMultiplier = v,
                "Particle density multiplier. Lower = better FPS.");
        
        // Small break before the Done button.
        addRenderableWidget(Button.builder(Component.literal("Done"), b -> this.onClose())
                .bounds(x, y + i * stride + DONE_GAP, CELL_W, CELL_H).build());
    }
    
    /**
     * Builds an on/off CycleButton that forwards each change to the sink at once. Changes take
     * effect live, and only saving waits for onClose.
     */
    private void addToggle(int x, int y, Component label, boolean initial,
                           java.util.function.Consumer<Boolean> sink, String tip) {
        CycleButton<Boolean> b = CycleButton.onOffBuilder(initial)
                .create(x, y, CELL_W, CELL_H, label, (btn, val) -> sink.accept(val));
        b.setTooltip(Tooltip.create(Component.literal(tip)));
        this.addRenderableWidget(b);
    }
    
    /**
     * Wraps a FloatSlider over [min, max] with a tooltip. The sink gets the de-normalised value on
     * every change.
     */
    private void addSlider(int x, int y, String label, float v, float min, float max,
                           java.util.function.Consumer<Float> sink, String tip) {
        var s = new FloatSlider(x, y, CELL_W, CELL_H, label, v, min, max, sink);
        s.setTooltip(Tooltip.create(Component.literal(tip)));
        this.addRenderableWidget(s);
    }
    
    @Override
    public void onClose() {
        // The widgets have already written to Config while editing. This call runs on every close,
        // whether it comes from Done or from Escape, which vanilla routes to onClose.
        Config.persistFromCache();
        if (this.minecraft != null) this.minecraft.setScreen(parent);
    }
    
    @Override
    public void render(GuiGraphics g, int mx, int my, float partialTick) {
        // Called on super explicitly, because this class's own renderBackground override draws
        // nothing.
        super.renderBackground(g, mx, my, partialTick);
        
        // Panel background + border (vertical extent computed in init for the current window size)
        int top = panelTop, h = panelH;
        int left = this.width / 2 - PANEL_W / 2;
        // Offset shadow first, then the body, then one-pixel edges. The top and left edges share
        // one colour, and the bottom and right edges share another.
        g.fill(left + 3, top + 3, left + PANEL_W + 3, top + h + 3, 0x66000000);
        g.fill(left, top, left + PANEL_W, top + h, 0xE6121016);
        g.fill(left, top, left + PANEL_W, top + 1, 0xFF3A3340);
        g.fill(left, top + h - 1, left + PANEL_W, top + h, 0xFF000000);
        g.fill(left, top, left + 1, top + h, 0xFF3A3340);
        g.fill(left + PANEL_W - 1, top, left + PANEL_W, top + h, 0xFF000000);
        
        // Render widgets (sliders, buttons) first so the title lands on top of the panel.
        super.render(g, mx, my, partialTick);
        
        // Title with branding icon (drawn last so it isn't covered by widgets).
        int iconSize = 16;
        int titleW = font.width(this.title);
        // The icon, a 4 px gap and the title are centred as one block. For a title 90 px wide,
        // blockW = 110 and tx = width / 2 - 55.
        int blockW = iconSize + 4 + titleW;
        int tx = this.width / 2 - blockW / 2;
        // PAD below the panel top, so the title sits in the TITLE_H band above the first row.
        int titleY = top + PAD;
        g.blit(MOD_ICON, tx, titleY, iconSize, iconSize, 0, 0, ICON_TEX, ICON_TEX, ICON_TEX, ICON_TEX);
        g.drawString(this.font, this.title, tx + iconSize + 4, titleY + 4, 0xFFF2F2F2, true);
    }
    
    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float partialTick) {
        // Drawn once at the top of render(), under the panel; the base render() would draw it
        // again over the panel.
    }
    
    // ---- Float Slider --------------------------------------------------------------------
    
    private static class FloatSlider extends AbstractSliderButton {
        private final String label;
        private final float min;
        private final float max;
        private final java.util.function.Consumer<Float> onChange;
        
        FloatSlider(int x, int y, int w, int h, String label, float v, float min, float max,
                    java.util.function.Consumer<Float> onChange) {
            // The initial value goes to the superclass already normalised to 0..1, with an empty
            // message for now.
            super(x, y, w, h, Component.empty(), normalise(v, min, max));
            this.label = label;
            this.min = min;
            this.max = max;
            this.onChange = onChange;
            // The superclass constructor runs before label, min and max are set, so the text can
            // only be built here.
            updateMessage();
        }
        
        /**
         * Maps v into the slider's 0..1 range. For example, 1.5 in 0..3 gives 0.5. A range of
         * 0.00001 or less returns 0 instead of dividing.
         */
        private static double normalise(float v, float min, float max) {
            float r = max - min;
            return r <= 0.00001f ? 0.0 : (v - min) / r;
        }
        
        private float current() {
            // Inverse of normalise. A position of 0.5 on the 0.1..2.0 particles slider gives 0.1 +
            // 0.5 * 1.9 = 1.05.
            return (float) (min + value * (max - min));
        }
        
        @Override
        protected void updateMessage() {
            // Two decimals, for example "Particles: 1.05".
            setMessage(Component.literal(String.format("%s: %.2f", label, current())));
        }
        
        @Override
        protected void applyValue() {
            // Called by the slider when its value changes. Forwards the real-valued setting to the
            // sink, which writes Config.
            onChange.accept(current());
        }
    }
}
