// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceManager (the host is not served by any registry): only what the mod uses.
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

/** The client's resources (assets of the game and the mods), found by location. */
public interface ResourceManager extends ResourceProvider {
    /** Every resource under the folder path (in all namespaces) whose location passes the filter, by location. */
    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);
}
