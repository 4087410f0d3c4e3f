// Stand-in for Mojang's blaze3d's com.mojang.blaze3d.platform.GlStateManager (the host is not served by any registry): only what the mod uses.
package com.mojang.blaze3d.platform;

import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;

/**
 * The thin layer over OpenGL. Each call reaches GL only when a GL context is current on the
 * calling thread; without one (no window yet, or a test without a display) only the state kept by
 * RenderSystem changes.
 */
public class GlStateManager {
    private static int activeTexture = GL13.GL_TEXTURE0;
    private static final int[] textureBindings = new int[12];

    public enum SourceFactor {
        ZERO(GL11.GL_ZERO), ONE(GL11.GL_ONE), SRC_ALPHA(GL11.GL_SRC_ALPHA),
        ONE_MINUS_SRC_ALPHA(GL11.GL_ONE_MINUS_SRC_ALPHA), SRC_COLOR(GL11.GL_SRC_COLOR),
        ONE_MINUS_SRC_COLOR(GL11.GL_ONE_MINUS_SRC_COLOR), DST_ALPHA(GL11.GL_DST_ALPHA),
        ONE_MINUS_DST_ALPHA(GL11.GL_ONE_MINUS_DST_ALPHA), DST_COLOR(GL11.GL_DST_COLOR),
        ONE_MINUS_DST_COLOR(GL11.GL_ONE_MINUS_DST_COLOR);

        public final int value;

        SourceFactor(int value) {
            this.value = value;
        }
    }

    public enum DestFactor {
        ZERO(GL11.GL_ZERO), ONE(GL11.GL_ONE), SRC_ALPHA(GL11.GL_SRC_ALPHA),
        ONE_MINUS_SRC_ALPHA(GL11.GL_ONE_MINUS_SRC_ALPHA), SRC_COLOR(GL11.GL_SRC_COLOR),
        ONE_MINUS_SRC_COLOR(GL11.GL_ONE_MINUS_SRC_COLOR), DST_ALPHA(GL11.GL_DST_ALPHA),
        ONE_MINUS_DST_ALPHA(GL11.GL_ONE_MINUS_DST_ALPHA), DST_COLOR(GL11.GL_DST_COLOR),
        ONE_MINUS_DST_COLOR(GL11.GL_ONE_MINUS_DST_COLOR);

        public final int value;

        DestFactor(int value) {
            this.value = value;
        }
    }

    /** True when a GL context is current on this thread (LWJGL capabilities are set). */
    public static boolean hasContext() {
        try {
            return GL.getCapabilities() != null;
        } catch (IllegalStateException | LinkageError e) {
            return false;
        }
    }

    /** Selects the active texture unit (GL_TEXTURE0 + n), skipping the call when it is already active. */
    public static void _activeTexture(int texture) {
        if (activeTexture != texture) {
            activeTexture = texture;
            if (hasContext()) {
                GL13.glActiveTexture(texture);
            }
        }
    }

    /** Binds the texture to the active unit, skipping the call when the unit's cached binding is already it. */
    public static void _bindTexture(int texture) {
        if (textureBindings[activeTexture - GL13.GL_TEXTURE0] != texture) {
            textureBindings[activeTexture - GL13.GL_TEXTURE0] = texture;
            if (hasContext()) {
                GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
            }
        }
    }

    /** The texture this cache holds as bound to the unit (0 for GL_TEXTURE0). */
    public static int _getTextureId(int unit) {
        return textureBindings[unit];
    }

    public static void _enableBlend() {
        if (hasContext()) GL11.glEnable(GL11.GL_BLEND);
    }

    public static void _disableBlend() {
        if (hasContext()) GL11.glDisable(GL11.GL_BLEND);
    }

    public static void _blendFuncSeparate(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) {
        if (hasContext()) GL14.glBlendFuncSeparate(srcRgb, dstRgb, srcAlpha, dstAlpha);
    }

    public static void _enableDepthTest() {
        if (hasContext()) GL11.glEnable(GL11.GL_DEPTH_TEST);
    }

    public static void _depthFunc(int func) {
        if (hasContext()) GL11.glDepthFunc(func);
    }

    public static void _depthMask(boolean mask) {
        if (hasContext()) GL11.glDepthMask(mask);
    }

    public static void _enableCull() {
        if (hasContext()) GL11.glEnable(GL11.GL_CULL_FACE);
    }

    public static void _disableCull() {
        if (hasContext()) GL11.glDisable(GL11.GL_CULL_FACE);
    }

    public static void _colorMask(boolean red, boolean green, boolean blue, boolean alpha) {
        if (hasContext()) GL11.glColorMask(red, green, blue, alpha);
    }
}
