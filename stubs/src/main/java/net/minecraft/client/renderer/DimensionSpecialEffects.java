// Stand-in for Minecraft's net.minecraft.client.renderer.DimensionSpecialEffects (the host is not served by any registry): only what the mod uses.
package net.minecraft.client.renderer;

/** How a dimension's sky looks on the client; here only the height of its cloud layer. */
public abstract class DimensionSpecialEffects {
    private final float cloudLevel;

    protected DimensionSpecialEffects(float cloudLevel) {
        this.cloudLevel = cloudLevel;
    }

    /** The cloud layer's height, or NaN when the dimension has no clouds. */
    public float getCloudHeight() {
        return cloudLevel;
    }

    public static class OverworldEffects extends DimensionSpecialEffects {
        public static final int CLOUD_LEVEL = 192;

        public OverworldEffects() {
            super(CLOUD_LEVEL);
        }
    }
}
