// Stand-in for Minecraft's net.minecraft.client.gui.screens.options.OptionsScreen (the host is not served by any registry): only what the mod uses.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Options;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** The options menu; its Done button (and closing) returns to the screen that opened it. */
public class OptionsScreen extends Screen {
    private final Screen lastScreen;

    public OptionsScreen(Screen lastScreen, Options options) {
        super(Component.literal("Options"));
        this.lastScreen = lastScreen;
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.literal("Done"), button -> onClose())
                .bounds(width / 2 - 100, height / 6 + 168, 200, 20).build());
    }

    @Override
    public void onClose() {
        minecraft.setScreen(lastScreen);
    }
}
