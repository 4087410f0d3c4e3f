// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceManager (the host is not served by any registry): only what the mod uses.
package net.minecraft.server.packs.resources;

/** The client's resources (assets of the game and the mods), found by location. */
@FunctionalInterface
public interface ResourceManager extends ResourceProvider {
}
