// Stand-in for Minecraft's net.minecraft.client.gui.components.AbstractSliderButton (the host is not served by any registry): only what the mod uses.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * A slider holding a value in 0..1; clicking sets the value from the mouse position along the
 * track (the handle is 8 pixels wide).
 */
public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    @Override
    public void onClick(double mouseX, double mouseY) {
        setValueFromMouse(mouseX);
    }

    private void setValueFromMouse(double mouseX) {
        setValue((mouseX - (getX() + 4)) / (width - 8));
    }

    /** Clamps to 0..1; applies the value only when it changed, and refreshes the message. */
    private void setValue(double newValue) {
        double old = value;
        value = Math.max(0.0, Math.min(1.0, newValue));
        if (old != value) {
            applyValue();
        }
        updateMessage();
    }

    /** The track, the handle at the value, and the centred message. */
    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int x = getX();
        int y = getY();
        guiGraphics.fill(x, y, x + width, y + height, 0xFF000000);
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF3A3A3A);
        int handleX = x + (int) (value * (width - 8));
        guiGraphics.fill(handleX, y, handleX + 8, y + height, isHovered ? 0xFFB0B0C8 : 0xFF8A8A8A);
        renderString(guiGraphics, font(), active ? 0xFFFFFFFF : 0xFFA0A0A0);
    }
}
