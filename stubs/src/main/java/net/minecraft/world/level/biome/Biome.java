// Stand-in for Minecraft's net.minecraft.world.level.biome.Biome (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.level.biome;

/**
 * A biome's climate (precipitation, base temperature; rain needs at least 0.15) and the grass
 * and foliage tints of its blocks.
 */
public final class Biome {
    private final boolean hasPrecipitation;
    private final float temperature;
    private final int grassColor;
    private final int foliageColor;

    public Biome(boolean hasPrecipitation, float temperature, int grassColor, int foliageColor) {
        this.hasPrecipitation = hasPrecipitation;
        this.temperature = temperature;
        this.grassColor = grassColor;
        this.foliageColor = foliageColor;
    }

    public boolean hasPrecipitation() {
        return hasPrecipitation;
    }

    public float getBaseTemperature() {
        return temperature;
    }

    /** The grass tint (0xRRGGBB) at a column. */
    public int getGrassColor(double x, double z) {
        return grassColor;
    }

    public int getFoliageColor() {
        return foliageColor;
    }
}
