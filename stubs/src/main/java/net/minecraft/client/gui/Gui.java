// Stand-in for Minecraft's net.minecraft.client.gui.Gui (the host is not served by any registry): only what the mod uses.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;

/** The in-game overlay; here its chat. */
public class Gui {
    private final ChatComponent chat;

    public Gui(Minecraft minecraft) {
        this.chat = new ChatComponent();
    }

    public ChatComponent getChat() {
        return chat;
    }
}
