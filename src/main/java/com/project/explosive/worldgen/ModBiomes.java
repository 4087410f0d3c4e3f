/*
 * Defines a registry key that names the nuclear wasteland biome, used to look that biome up in the
 * biome registry.
 */
package com.project.explosive.worldgen;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

public class ModBiomes {
    /**
     * Creating the key only pairs the biome registry with the projectexplosive namespace and path;
     * it does not register a biome itself.
     */
    public static final ResourceKey<Biome> NUCLEAR_WASTELAND = ResourceKey.create(
            Registries.BIOME,
            ResourceLocation.fromNamespaceAndPath("projectexplosive", "nuclear_wasteland")
    );
}
