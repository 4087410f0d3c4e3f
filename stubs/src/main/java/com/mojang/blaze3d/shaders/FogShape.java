// Stand-in for Mojang's blaze3d's com.mojang.blaze3d.shaders.FogShape (the host is not served by any registry): only what the mod uses.
package com.mojang.blaze3d.shaders;

/** How fog distance is measured: spherical, or cylindrical around the camera's vertical axis. */
public enum FogShape {
    SPHERE(0),
    CYLINDER(1);

    private final int index;

    FogShape(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
