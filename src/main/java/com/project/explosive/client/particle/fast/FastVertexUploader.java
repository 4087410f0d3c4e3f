package com.project.explosive.client.particle.fast;

import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.project.explosive.client.ClientCompat;
import com.project.explosive.client.DistantHorizonsDepthCompat;

import java.nio.ByteBuffer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL32;

/**
 * Draws particles as plain quads of four PARTICLE-format vertices (28 bytes: position 3 floats,
 * UV 2 floats, colour 4 unsigned bytes, light 2 shorts), with the shader, textures and GL state
 * that {@link FastRenderType#begin()} set. Used when instancing is unavailable, switched off, or a
 * shader pack supplies the particle shader.
 *
 * <p>One buffer holds the whole batch; each slice is uploaded into its own byte range and drawn
 * with the shared quad index buffer, offset by its first vertex. Everything VAO-related stays
 * balanced within {@code beginBatch}/{@code endBatch}.</p>
 */
final class FastVertexUploader {

    private static final int VERTEX_BYTES = 28;

    private static int vao = -1;
    private static int vbo = -1;

    /** Shader of the running batch; null when no batch is open or no shader was set. */
    private static ShaderInstance batchShader;
    private static int batchIndexType;

    private FastVertexUploader() {
    }

    /**
     * Starts a batch: sizes the vertex buffer for {@code totalBytes}, binds the quad index buffer
     * for slices of up to {@code indexCount} indices and applies the current shader.
     */
    static void beginBatch(long totalBytes, int indexCount) {
        RenderSystem.assertOnRenderThread();
        ShaderInstance shader = RenderSystem.getShader();
        // No shader yet (for example before shader registration ran): nothing is drawn.
        if (shader == null) {
            batchShader = null;
            return;
        }
        if (vao == -1) {
            vao = GL30.glGenVertexArrays();
            vbo = GL15.glGenBuffers();
        }
        // Drop Blaze3D's cached buffer state before binding our own.
        BufferUploader.reset();

        GL30.glBindVertexArray(vao);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vbo);
        // Every later slice must satisfy byteOffset + slice size <= totalBytes.
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, totalBytes, GL15.GL_STREAM_DRAW);
        setVertexPointers();

        // Bound after the VAO, so the element buffer binding is recorded in our VAO.
        RenderSystem.AutoStorageIndexBuffer indices =
                RenderSystem.getSequentialBuffer(VertexFormat.Mode.QUADS);
        indices.bind(indexCount);
        batchIndexType = indices.type().asGLType;

        if (shader == FastParticleShaders.get()) {
            setDhOcclusion(shader);
        }
        shader.setDefaultUniforms(VertexFormat.Mode.QUADS, RenderSystem.getModelViewMatrix(),
                RenderSystem.getProjectionMatrix(), Minecraft.getInstance().getWindow());
        shader.apply();
        batchShader = shader;
    }

    /**
     * The mod's particle shader hides particles behind Distant Horizons terrain, as the instanced
     * program does. Without a DH depth texture the atlas stands in for the sampler, which is then
     * never read.
     */
    private static void setDhOcclusion(ShaderInstance shader) {
        int dhDepthId = ClientCompat.isLodRendererLoaded()
                ? DistantHorizonsDepthCompat.getDepthTextureId() : -1;
        shader.setSampler("DhDepthSampler",
                dhDepthId >= 0 ? dhDepthId : RenderSystem.getShaderTexture(0));
        Uniform enabled = shader.getUniform("DhOcclusionEnabled");
        if (enabled != null) enabled.set(dhDepthId >= 0 ? 1 : 0);
        if (dhDepthId >= 0) {
            Uniform near = shader.getUniform("DhNear");
            if (near != null) near.set(DistantHorizonsDepthCompat.getNearClipBlocks(1.0f));
            Uniform far = shader.getUniform("DhFar");
            if (far != null) far.set(DistantHorizonsDepthCompat.getFarClipBlocks());
        }
    }

    /**
     * Attribute locations follow the order of the PARTICLE format's elements: Position 0, UV0 1,
     * Color 2, UV2 3.
     */
    private static void setVertexPointers() {
        final int s = VERTEX_BYTES;
        GL20.glEnableVertexAttribArray(0);
        GL20.glVertexAttribPointer(0, 3, GL11.GL_FLOAT, false, s, 0L);
        GL20.glEnableVertexAttribArray(1);
        GL20.glVertexAttribPointer(1, 2, GL11.GL_FLOAT, false, s, 12L);
        GL20.glEnableVertexAttribArray(2);
        // Normalized, so a colour byte of 255 reaches the shader as 1.0.
        GL20.glVertexAttribPointer(2, 4, GL11.GL_UNSIGNED_BYTE, true, s, 20L);
        GL20.glEnableVertexAttribArray(3);
        // Integer pointer: the shader reads the light as an ivec2 of lightmap coordinates.
        GL30.glVertexAttribIPointer(3, 2, GL11.GL_SHORT, s, 24L);
    }

    /**
     * Uploads one slice (the buffer's position..limit) at {@code byteOffset} and draws its
     * {@code vertexCount / 4} quads; {@code baseVertex} is the slice's first vertex in the batch.
     */
    static void drawSlice(ByteBuffer sliceData, long byteOffset, int vertexCount, int baseVertex) {
        if (batchShader == null) {
            return;
        }
        GL15.glBufferSubData(GL15.GL_ARRAY_BUFFER, byteOffset, sliceData);
        int indexCount = vertexCount / 4 * 6;
        // The index buffer numbers each slice's vertices from 0; baseVertex shifts them onto the
        // slice's range.
        GL32.glDrawElementsBaseVertex(GL11.GL_TRIANGLES, indexCount, batchIndexType, 0L, baseVertex);
    }

    static void endBatch() {
        if (batchShader == null) {
            return;
        }
        batchShader.clear();
        batchShader = null;
        GL30.glBindVertexArray(0);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
        // We changed the VAO and buffer bindings behind Blaze3D, so its cache is dropped to force
        // a rebind on its next draw.
        BufferUploader.reset();
    }
}
