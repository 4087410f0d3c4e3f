// Stand-in for Minecraft's net.minecraft.world.level.block.SoundType (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.level.block;

/** The sound group of a block: the volume and pitch its break/step/place sounds play at. */
public class SoundType {
    public static final SoundType STONE = new SoundType("stone", 1.0F, 1.0F);
    public static final SoundType WOOD = new SoundType("wood", 1.0F, 1.0F);
    public static final SoundType GRAVEL = new SoundType("gravel", 1.0F, 1.0F);
    public static final SoundType SAND = new SoundType("sand", 1.0F, 1.0F);

    private final String name;

    public SoundType(String name, float volume, float pitch) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "SoundType{" + name + "}";
    }
}
