// Stand-in for Mojang's blaze3d's com.mojang.blaze3d.systems.RenderSystem (the host is not served by any registry): only what the mod uses.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.function.IntConsumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.lwjgl.opengl.GL15;

/**
 * The render state the game draws with: the current shader, shader textures, colour, fog,
 * matrices and the blend/depth/cull/colour-mask switches. The state is kept here (and is what a
 * draw uses); each switch is also passed to OpenGL through GlStateManager when a context is
 * current.
 */
public class RenderSystem {
    private static final int TEXTURE_SLOTS = 12;

    private static Thread renderThread;

    private static final boolean[] colorMask = {true, true, true, true};

    private static ShaderInstance shader;
    private static final AbstractTexture[] shaderTextures = new AbstractTexture[TEXTURE_SLOTS];
    private static final int[] shaderTextureIds = new int[TEXTURE_SLOTS];
    private static final float[] shaderColor = {1.0F, 1.0F, 1.0F, 1.0F};
    private static float shaderFogStart = 0.0F;
    private static float shaderFogEnd = 1.0F;
    private static final float[] shaderFogColor = {0.0F, 0.0F, 0.0F, 0.0F};
    private static FogShape shaderFogShape = FogShape.SPHERE;

    private static Matrix4f projectionMatrix = new Matrix4f();
    private static VertexSorting vertexSorting = VertexSorting.DISTANCE_TO_ORIGIN;
    private static final Matrix4fStack modelViewStack = new Matrix4fStack(16);
    private static Matrix4f modelViewMatrix = new Matrix4f();

    private static final AutoStorageIndexBuffer sharedSequential = new AutoStorageIndexBuffer(1, 1,
            (out, base) -> out.accept(base));
    private static final AutoStorageIndexBuffer sharedSequentialQuad = new AutoStorageIndexBuffer(4, 6,
            (out, base) -> {
                out.accept(base);
                out.accept(base + 1);
                out.accept(base + 2);
                out.accept(base + 2);
                out.accept(base + 3);
                out.accept(base);
            });

    /** Makes the calling thread the render thread. */
    public static void initRenderThread() {
        renderThread = Thread.currentThread();
    }

    /** Throws when called off the render thread (once the render thread is known). */
    public static void assertOnRenderThread() {
        if (renderThread != null && Thread.currentThread() != renderThread) {
            throw new IllegalStateException("Rendersystem called from wrong thread");
        }
    }

    public static void enableBlend() {
        GlStateManager._enableBlend();
    }

    public static void disableBlend() {
        GlStateManager._disableBlend();
    }

    public static void blendFunc(GlStateManager.SourceFactor source, GlStateManager.DestFactor destination) {
        blendFuncSeparate(source.value, destination.value, source.value, destination.value);
    }

    /** Standard alpha blending: SRC_ALPHA, ONE_MINUS_SRC_ALPHA for colour; ONE, ZERO for alpha. */
    public static void defaultBlendFunc() {
        blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA.value, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA.value,
                GlStateManager.SourceFactor.ONE.value, GlStateManager.DestFactor.ZERO.value);
    }

    private static void blendFuncSeparate(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) {
        GlStateManager._blendFuncSeparate(srcRgb, dstRgb, srcAlpha, dstAlpha);
    }

    public static void enableDepthTest() {
        GlStateManager._enableDepthTest();
    }

    public static void depthFunc(int func) {
        GlStateManager._depthFunc(func);
    }

    public static void depthMask(boolean mask) {
        GlStateManager._depthMask(mask);
    }

    public static void enableCull() {
        GlStateManager._enableCull();
    }

    public static void disableCull() {
        GlStateManager._disableCull();
    }

    public static void colorMask(boolean red, boolean green, boolean blue, boolean alpha) {
        colorMask[0] = red;
        colorMask[1] = green;
        colorMask[2] = blue;
        colorMask[3] = alpha;
        GlStateManager._colorMask(red, green, blue, alpha);
    }

    /** Makes the supplied program current; the supplier is read now. */
    public static void setShader(Supplier<ShaderInstance> supplier) {
        shader = supplier.get();
    }

    public static ShaderInstance getShader() {
        return shader;
    }

    /** Binds the texture registered (or loaded) under the location to the sampler slot. */
    public static void setShaderTexture(int slot, ResourceLocation location) {
        if (slot >= 0 && slot < TEXTURE_SLOTS) {
            shaderTextures[slot] = Minecraft.getInstance().getTextureManager().getTexture(location);
            shaderTextureIds[slot] = 0;
        }
    }

    /** Binds a raw GL texture id to the sampler slot. */
    public static void setShaderTexture(int slot, int textureId) {
        if (slot >= 0 && slot < TEXTURE_SLOTS) {
            shaderTextures[slot] = null;
            shaderTextureIds[slot] = textureId;
        }
    }

    /** The GL texture id in the slot (a texture bound by location gets its id on first ask). */
    public static int getShaderTexture(int slot) {
        if (slot < 0 || slot >= TEXTURE_SLOTS) {
            return 0;
        }
        AbstractTexture texture = shaderTextures[slot];
        return texture != null ? texture.getId() : shaderTextureIds[slot];
    }

    /** What the slot holds without touching GL: the AbstractTexture, or the raw id as an Integer. */
    public static Object getShaderTextureObject(int slot) {
        if (slot < 0 || slot >= TEXTURE_SLOTS) {
            return 0;
        }
        AbstractTexture texture = shaderTextures[slot];
        return texture != null ? texture : (Object) shaderTextureIds[slot];
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
        shaderColor[0] = red;
        shaderColor[1] = green;
        shaderColor[2] = blue;
        shaderColor[3] = alpha;
    }

    public static float[] getShaderColor() {
        return shaderColor;
    }

    public static void setShaderFogStart(float start) {
        shaderFogStart = start;
    }

    public static float getShaderFogStart() {
        return shaderFogStart;
    }

    public static void setShaderFogEnd(float end) {
        shaderFogEnd = end;
    }

    public static float getShaderFogEnd() {
        return shaderFogEnd;
    }

    public static float[] getShaderFogColor() {
        return shaderFogColor;
    }

    public static FogShape getShaderFogShape() {
        return shaderFogShape;
    }

    /** Stores a copy of the projection and the primitive order that goes with it. */
    public static void setProjectionMatrix(Matrix4f matrix, VertexSorting sorting) {
        projectionMatrix = new Matrix4f(matrix);
        vertexSorting = sorting;
    }

    public static Matrix4f getProjectionMatrix() {
        return projectionMatrix;
    }

    public static VertexSorting getVertexSorting() {
        return vertexSorting;
    }

    /** The model-view stack; applyModelViewMatrix makes its top the current model-view matrix. */
    public static Matrix4fStack getModelViewStack() {
        return modelViewStack;
    }

    public static void applyModelViewMatrix() {
        modelViewMatrix = new Matrix4f(modelViewStack);
    }

    public static Matrix4f getModelViewMatrix() {
        return modelViewMatrix;
    }

    /** The shared index buffer that draws vertices of the mode as indexed triangles. */
    public static AutoStorageIndexBuffer getSequentialBuffer(VertexFormat.Mode mode) {
        assertOnRenderThread();
        return mode == VertexFormat.Mode.QUADS ? sharedSequentialQuad : sharedSequential;
    }

    /**
     * A GL element buffer holding the index pattern of a mode (0,1,2,2,3,0 per quad for QUADS),
     * grown on demand and shared by every draw of that mode.
     */
    public static final class AutoStorageIndexBuffer {
        private final int vertexStride;
        private final int indexStride;
        private final IndexGenerator generator;
        private int name;
        private VertexFormat.IndexType type = VertexFormat.IndexType.SHORT;
        private int indexCount;

        AutoStorageIndexBuffer(int vertexStride, int indexStride, IndexGenerator generator) {
            this.vertexStride = vertexStride;
            this.indexStride = indexStride;
            this.generator = generator;
        }

        /** Binds the buffer as the element array buffer, holding at least the given number of indices. */
        public void bind(int requiredIndexCount) {
            if (name == 0) {
                name = GL15.glGenBuffers();
            }
            GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, name);
            ensureStorage(requiredIndexCount);
        }

        private void ensureStorage(int requiredIndexCount) {
            if (requiredIndexCount <= indexCount) {
                return;
            }
            // Grow to twice the need, in whole primitives, so steady growth reallocates rarely.
            int count = (requiredIndexCount * 2 + indexStride - 1) / indexStride * indexStride;
            int vertexCount = count / indexStride * vertexStride;
            VertexFormat.IndexType newType = VertexFormat.IndexType.least(vertexCount);
            ByteBuffer data = ByteBuffer.allocateDirect(count * newType.bytes).order(ByteOrder.nativeOrder());
            IntConsumer out = newType == VertexFormat.IndexType.SHORT
                    ? i -> data.putShort((short) i)
                    : data::putInt;
            for (int v = 0; v < vertexCount; v += vertexStride) {
                generator.accept(out, v);
            }
            data.flip();
            GL15.glBufferData(GL15.GL_ELEMENT_ARRAY_BUFFER, data, GL15.GL_DYNAMIC_DRAW);
            type = newType;
            indexCount = count;
        }

        public VertexFormat.IndexType type() {
            return type;
        }

        interface IndexGenerator {
            void accept(IntConsumer out, int firstVertex);
        }
    }
}
