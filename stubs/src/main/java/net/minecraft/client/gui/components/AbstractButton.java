// Stand-in for Minecraft's net.minecraft.client.gui.components.AbstractButton (the host is not served by any registry): only what the mod uses.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A widget that does something when clicked. */
public abstract class AbstractButton extends AbstractWidget {
    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void onPress();

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress();
    }

    /** A plain button face (lighter while hovered, dark when inactive) with its centred label. */
    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int face = !active ? 0xFF2C2C2C : isHovered ? 0xFF7A7A90 : 0xFF5A5A5A;
        int x = getX();
        int y = getY();
        guiGraphics.fill(x, y, x + width, y + height, 0xFF000000);
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, face);
        renderString(guiGraphics, font(), active ? 0xFFFFFFFF : 0xFFA0A0A0);
    }
}
