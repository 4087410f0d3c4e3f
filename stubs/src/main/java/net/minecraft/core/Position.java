// Stand-in for Minecraft's net.minecraft.core.Position (the host is not served by any registry): only what the mod uses.
package net.minecraft.core;

/** A point with double coordinates (Vec3 is one). */
public interface Position {
    double x();

    double y();

    double z();
}
