// Stand-in for Mojang's blaze3d's com.mojang.blaze3d.vertex.Tesselator (the host is not served by any registry): only what the mod uses.
package com.mojang.blaze3d.vertex;

/** The shared starting point for immediate-mode geometry. */
public class Tesselator {
    private static Tesselator instance;

    public static Tesselator getInstance() {
        if (instance == null) {
            instance = new Tesselator();
        }
        return instance;
    }

    /** A fresh builder for one mesh of the given mode and format. */
    public BufferBuilder begin(VertexFormat.Mode mode, VertexFormat format) {
        return new BufferBuilder(mode, format);
    }
}
