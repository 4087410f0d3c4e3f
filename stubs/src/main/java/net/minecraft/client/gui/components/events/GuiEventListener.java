// Stand-in for Minecraft's net.minecraft.client.gui.components.events.GuiEventListener (the host is not served by any registry): only what the mod uses.
package net.minecraft.client.gui.components.events;

/** Something on a screen that takes mouse input. */
public interface GuiEventListener {
    /** Handles a press of the mouse button at the GUI position; true when it was used. */
    default boolean mouseClicked(double mouseX, double mouseY, int button) {
        return false;
    }
}
