// Stand-in for Minecraft's net.minecraft.util.Mth (the host is not served by any registry): only what the mod uses.
package net.minecraft.util;

/** The game's math helpers. */
public class Mth {
    // sin over a full turn in 65536 steps, as the game's table-based sin does.
    private static final float[] SIN = new float[65536];

    static {
        for (int i = 0; i < SIN.length; i++) {
            SIN[i] = (float) Math.sin(i * Math.PI * 2.0 / 65536.0);
        }
    }

    private Mth() {
    }

    /** Table sine of an angle in radians. */
    public static float sin(float radians) {
        return SIN[(int) (radians * 10430.378F) & 0xFFFF];
    }

    public static float sqrt(float value) {
        return (float) Math.sqrt(value);
    }

    public static int floor(float value) {
        int i = (int) value;
        return value < i ? i - 1 : i;
    }

    public static int floor(double value) {
        int i = (int) value;
        return value < i ? i - 1 : i;
    }

    public static int ceil(double value) {
        int i = (int) value;
        return value > i ? i + 1 : i;
    }

    public static int clamp(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static double clamp(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    public static float lerp(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    /** HSV (each 0..1) to a packed 0xRRGGBB colour. */
    public static int hsvToRgb(float hue, float saturation, float value) {
        int sector = (int) (hue * 6.0F) % 6;
        float f = hue * 6.0F - (float) sector;
        float p = value * (1.0F - saturation);
        float q = value * (1.0F - f * saturation);
        float t = value * (1.0F - (1.0F - f) * saturation);
        float r;
        float g;
        float b;
        switch (sector) {
            case 0 -> { r = value; g = t; b = p; }
            case 1 -> { r = q; g = value; b = p; }
            case 2 -> { r = p; g = value; b = t; }
            case 3 -> { r = p; g = q; b = value; }
            case 4 -> { r = t; g = p; b = value; }
            case 5 -> { r = value; g = p; b = q; }
            default -> throw new IllegalArgumentException("Something went wrong when converting from HSV to RGB. Input was "
                    + hue + ", " + saturation + ", " + value);
        }
        int ri = clamp((int) (r * 255.0F), 0, 255);
        int gi = clamp((int) (g * 255.0F), 0, 255);
        int bi = clamp((int) (b * 255.0F), 0, 255);
        return ri << 16 | gi << 8 | bi;
    }
}
