/*
 * Adds a small icon button to the top-right corner of the options and title screens. The button
 * opens the mod's config screen. Once each screen has built its own widgets, the handler places
 * the button from the screen's width and passes the current screen in as the parent. The nested
 * button class draws the vanilla frame and then scales the mod icon into it.
 */
package com.project.explosive.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

@EventBusSubscriber(modid = "projectexplosive", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class PauseMenuButton {
    
    private static final int SIZE = 20;
    private static final int MARGIN = 6;
    
    private PauseMenuButton() {}
    
    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        var screen = event.getScreen();
        // Only OptionsScreen and TitleScreen get the button. Every other screen returns untouched.
        if (!(screen instanceof OptionsScreen) && !(screen instanceof TitleScreen)) {
            return;
        }
        // Right-aligned with equal margins. On a 320-wide screen, x = 320 - 20 - 6 = 294, so the
        // button spans 294 to 314 and sits 6 px from both the top and right edges.
        int x = screen.width - SIZE - MARGIN;
        int y = MARGIN;
        IconButton btn = new IconButton(x, y, b ->
            screen.getMinecraft().setScreen(new ProjectExplosiveConfigScreen(screen)));
        btn.setTooltip(Tooltip.create(Component.literal("Project Explosive — Settings")));
        event.addListener(btn);
    }
    
    /** 20×20 button with the mod icon centered; the standard button look supplies the hover. */
    private static class IconButton extends Button {
        IconButton(int x, int y, OnPress onPress) {
            super(x, y, SIZE, SIZE, Component.empty(), onPress, DEFAULT_NARRATION);
        }
        
        @Override
        protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            // Default button frame (vanilla normal/highlighted sprites).
            super.renderWidget(g, mouseX, mouseY, partialTick);
            // Icon centered inside the button (2px inset).
            int inset = 2;
            // s = 20 - 2 * 2 = 16. The 64×64 texture is downscaled into a 16×16 square at (x+2,
            // y+2).
            int s = SIZE - inset * 2;
            int tex = ProjectExplosiveConfigScreen.ICON_TEX;
            g.blit(ProjectExplosiveConfigScreen.MOD_ICON,
                    getX() + inset, getY() + inset, s, s,
                    0, 0, tex, tex, tex, tex);
        }
    }
}
