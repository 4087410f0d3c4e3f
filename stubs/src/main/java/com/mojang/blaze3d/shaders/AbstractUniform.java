// Stand-in for Mojang's blaze3d's com.mojang.blaze3d.shaders.AbstractUniform (the host is not served by any registry): only what the mod uses.
package com.mojang.blaze3d.shaders;

/**
 * A settable shader uniform. This base keeps nothing: it is what a program hands out for a
 * uniform it does not declare, so setting it has no effect. {@link Uniform} holds real values.
 */
public class AbstractUniform {
    public void set(float x) {
    }

    public void set(float x, float y) {
    }

    public void set(float x, float y, float z) {
    }

    public void set(float x, float y, float z, float w) {
    }
}
