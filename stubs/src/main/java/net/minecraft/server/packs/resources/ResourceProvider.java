// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceProvider (the host is not served by any registry): only what the mod uses.
package net.minecraft.server.packs.resources;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/** Finds resources (e.g. shader files) by location. */
@FunctionalInterface
public interface ResourceProvider {
    Optional<Resource> getResource(ResourceLocation location);
}
