// Stand-in for Minecraft's net.minecraft.world.level.LightLayer (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.level;

public enum LightLayer {
    SKY,
    BLOCK
}
