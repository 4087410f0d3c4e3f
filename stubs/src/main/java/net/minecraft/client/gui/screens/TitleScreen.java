// Stand-in for Minecraft's net.minecraft.client.gui.screens.TitleScreen (the host is not served by any registry): only what the mod uses.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/** The main menu shown when no world is open; it does not pause the game. */
public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.literal("Title Screen"));
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
