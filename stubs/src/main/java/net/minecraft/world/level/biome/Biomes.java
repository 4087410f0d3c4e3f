// Stand-in for Minecraft's net.minecraft.world.level.biome.Biomes (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.level.biome;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Keys of the vanilla biomes in play: the world's plains and the mod's fallback wasteland biome. */
public abstract class Biomes {
    public static final ResourceKey<Biome> PLAINS = register("plains");
    public static final ResourceKey<Biome> SOUL_SAND_VALLEY = register("soul_sand_valley");

    private static ResourceKey<Biome> register(String name) {
        return ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace(name));
    }
}
