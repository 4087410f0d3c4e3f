// Stand-in for Minecraft's net.minecraft.world.level.lighting.LevelLightEngine (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.level.lighting;

/** A level's light engine; the mod only hands it on (to a chunk packet). */
public class LevelLightEngine {
}
