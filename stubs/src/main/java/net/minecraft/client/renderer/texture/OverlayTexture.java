// Stand-in for Minecraft's net.minecraft.client.renderer.texture.OverlayTexture (the host is not served by any registry): only what the mod uses.
package net.minecraft.client.renderer.texture;

/** Packed coordinates into the entity overlay (hurt-red / white-flash) texture. */
public class OverlayTexture {
    /** No tint: u 0, v 10. */
    public static final int NO_OVERLAY = pack(0, 10);

    public static int pack(int u, int v) {
        return u | v << 16;
    }
}
