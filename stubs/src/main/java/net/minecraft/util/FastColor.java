// Stand-in for Minecraft's net.minecraft.util.FastColor (the host is not served by any registry): only what the mod uses.
package net.minecraft.util;

/** Packed colour helpers. */
public class FastColor {
    private FastColor() {
    }

    /** Colours packed as 0xAARRGGBB. */
    public static class ARGB32 {
        private ARGB32() {
        }

        /** Each component 0..1, scaled to 0..255 (truncated). */
        public static int colorFromFloat(float alpha, float red, float green, float blue) {
            return as8BitChannel(alpha) << 24 | as8BitChannel(red) << 16 | as8BitChannel(green) << 8 | as8BitChannel(blue);
        }

        private static int as8BitChannel(float value) {
            return Mth.floor(value * 255.0F);
        }
    }
}
