// Stand-in for Mojang's blaze3d's com.mojang.blaze3d.pipeline.RenderTarget (the host is not served by any registry): only what the mod uses.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.GlStateManager;

import java.nio.ByteBuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL30;

/**
 * An off-screen framebuffer: a colour texture and optionally a depth texture. The GL objects
 * exist only when the buffers were created with a GL context current; the sizes always.
 */
public class RenderTarget {
    public int width;
    public int height;
    public int viewWidth;
    public int viewHeight;
    public final boolean useDepth;
    public int frameBufferId = -1;
    protected int colorTextureId = -1;
    protected int depthBufferId = -1;

    public RenderTarget(int width, int height, boolean useDepth) {
        this.useDepth = useDepth;
        createBuffers(width, height);
    }

    public void resize(int width, int height) {
        destroyBuffers();
        createBuffers(width, height);
    }

    public void createBuffers(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        this.width = width;
        this.height = height;
        // Without a current GL context, this stub stops here: only the sizes are set and the ids
        // stay at -1. Minecraft's class goes on to make its GL calls either way.
        if (!GlStateManager.hasContext()) {
            return;
        }
        frameBufferId = GL30.glGenFramebuffers();
        colorTextureId = GL11.glGenTextures();
        GlStateManager._bindTexture(colorTextureId);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, width, height, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (ByteBuffer) null);
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, frameBufferId);
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, colorTextureId, 0);
        if (useDepth) {
            depthBufferId = GL11.glGenTextures();
            GlStateManager._bindTexture(depthBufferId);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL14.GL_DEPTH_COMPONENT24, width, height, 0, GL11.GL_DEPTH_COMPONENT, GL11.GL_FLOAT, (ByteBuffer) null);
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, GL11.GL_TEXTURE_2D, depthBufferId, 0);
        }
        int status = GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER);
        GlStateManager._bindTexture(0);
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
        // An incomplete framebuffer throws here with the raw status in hex, where Minecraft's
        // class puts the status's name in its message.
        if (status != GL30.GL_FRAMEBUFFER_COMPLETE) {
            throw new RuntimeException("Framebuffer incomplete: 0x" + Integer.toHexString(status));
        }
    }

    public void destroyBuffers() {
        if (frameBufferId >= 0 && GlStateManager.hasContext()) {
            GL30.glDeleteFramebuffers(frameBufferId);
            GL11.glDeleteTextures(colorTextureId);
            if (depthBufferId >= 0) {
                GL11.glDeleteTextures(depthBufferId);
            }
        }
        frameBufferId = -1;
        colorTextureId = -1;
        depthBufferId = -1;
    }

    /** Makes this the framebuffer drawn into, optionally setting the viewport to its size. */
    public void bindWrite(boolean setViewport) {
        if (frameBufferId >= 0 && GlStateManager.hasContext()) {
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, frameBufferId);
            if (setViewport) {
                GL11.glViewport(0, 0, viewWidth, viewHeight);
            }
        }
    }

    public int getColorTextureId() {
        return colorTextureId;
    }

    public int getDepthTextureId() {
        return depthBufferId;
    }
}
