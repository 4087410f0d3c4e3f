// Stand-in for Minecraft's net.minecraft.world.level.material.MapColor (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.level.material;

/** The colour a block shows on maps: an id and an RGB value. */
public final class MapColor {
    public static final MapColor STONE = new MapColor(11, 0x707070);
    public static final MapColor TERRACOTTA_GRAY = new MapColor(44, 0x392923);
    public static final MapColor TERRACOTTA_BLACK = new MapColor(51, 0x251610);

    private MapColor(int id, int col) {
    }
}
