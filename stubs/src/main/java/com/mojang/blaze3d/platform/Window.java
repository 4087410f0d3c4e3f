// Stand-in for Mojang's blaze3d's com.mojang.blaze3d.platform.Window (the host is not served by any registry): only what the mod uses.
package com.mojang.blaze3d.platform;

/**
 * The game window's sizes. The host opens the real (hidden) GLFW window; this keeps the
 * framebuffer size and the GUI scale derived from it.
 */
public final class Window {
    private int width;
    private int height;
    private int guiScaledWidth;
    private int guiScaledHeight;

    /** A window of the given framebuffer size, with the "auto" GUI scale. */
    public Window(int width, int height) {
        this.width = width;
        this.height = height;
        setGuiScale(calculateScale(0));
    }

    /**
     * The largest scale (up to guiScale when non-zero) that keeps at least 320x240 scaled pixels,
     * as the "auto" option does.
     */
    private int calculateScale(int guiScale) {
        int scale = 1;
        while (scale != guiScale && scale < width && scale < height
                && width / (scale + 1) >= 320 && height / (scale + 1) >= 240) {
            scale++;
        }
        return scale;
    }

    public void setGuiScale(double scale) {
        int w = (int) (width / scale);
        this.guiScaledWidth = width / scale > w ? w + 1 : w;
        int h = (int) (height / scale);
        this.guiScaledHeight = height / scale > h ? h + 1 : h;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getGuiScaledWidth() {
        return guiScaledWidth;
    }

    public int getGuiScaledHeight() {
        return guiScaledHeight;
    }
}
