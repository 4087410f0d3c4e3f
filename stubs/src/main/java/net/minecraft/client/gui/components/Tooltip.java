// Stand-in for Minecraft's net.minecraft.client.gui.components.Tooltip (the host is not served by any registry): only what the mod uses.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** The text shown when the mouse rests over a widget. */
public class Tooltip {
    private final Component message;

    private Tooltip(Component message) {
        this.message = message;
    }

    public static Tooltip create(Component message) {
        return new Tooltip(message);
    }

    public Component getMessage() {
        return message;
    }
}
