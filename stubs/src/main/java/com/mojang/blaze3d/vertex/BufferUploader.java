// Stand-in for Mojang's blaze3d's com.mojang.blaze3d.vertex.BufferUploader (the host is not served by any registry): only what the mod uses.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.EffectInstance;
import net.minecraft.client.renderer.ShaderInstance;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

/**
 * Where immediate geometry is drawn. Every draw of the stand-in goes through {@link #submit}:
 * drawWithShader first fills the current shader's standard uniforms from the render state and
 * applies it; draw uses whatever program (e.g. a post pass's effect) was applied. With a GL
 * context current the mesh is uploaded and drawn as indexed triangles. While the host records a
 * frame, each draw is written to the frame log (mode, vertices, format, program, colour, texture).
 */
public class BufferUploader {
    private static int vertexArray = -1;
    private static int vertexBuffer = -1;
    private static VertexFormat lastImmediateFormat;
    private static List<String> frameLog;

    /** Starts recording every draw, and the notes added with {@link #note}, until {@link #takeFrameLog}. */
    public static void startFrameLog() {
        frameLog = new ArrayList<>();
    }

    /** The lines recorded since startFrameLog; recording stops. */
    public static List<String> takeFrameLog() {
        List<String> log = frameLog == null ? List.of() : frameLog;
        frameLog = null;
        return log;
    }

    /** Adds a line to the frame log while one is recorded. */
    public static void note(String line) {
        if (frameLog != null) {
            frameLog.add(line);
        }
    }

    /** Forgets the last uploaded buffer's layout, after GL buffer bindings were changed directly. */
    public static void reset() {
        lastImmediateFormat = null;
    }

    /** Draws the mesh with RenderSystem's current shader, matrices, textures, colour and fog. */
    public static void drawWithShader(MeshData mesh) {
        RenderSystem.assertOnRenderThread();
        ShaderInstance shader = RenderSystem.getShader();
        if (shader != null) {
            Minecraft minecraft = Minecraft.getInstance();
            shader.setDefaultUniforms(mesh.drawState().mode(), RenderSystem.getModelViewMatrix(),
                    RenderSystem.getProjectionMatrix(), minecraft != null ? minecraft.getWindow() : null);
            shader.apply();
        }
        submit(mesh, shader != null, shader == null ? "no shader" : shader.getName());
        if (shader != null) {
            shader.clear();
        }
    }

    /** Draws the mesh with the program already applied. */
    public static void draw(MeshData mesh) {
        submit(mesh, true, EffectInstance.describeApplied());
    }

    /** The single draw point: the mesh is drawn when a program is in use, and consumed (closed) here. */
    private static void submit(MeshData mesh, boolean withProgram, String program) {
        if (frameLog != null) {
            frameLog.add("  draw " + describe(mesh, program));
        }
        try {
            if (withProgram && GlStateManager.hasContext()) {
                drawWithGl(mesh);
            }
        } finally {
            mesh.close();
        }
    }

    private static String describe(MeshData mesh, String program) {
        MeshData.DrawState state = mesh.drawState();
        StringBuilder sb = new StringBuilder(state.mode() + " " + state.vertexCount() + " vertices "
                + String.join(",", state.format().getElementAttributeNames()) + ", " + program);
        float[] colour = RenderSystem.getShaderColor();
        if (colour[0] != 1.0F || colour[1] != 1.0F || colour[2] != 1.0F || colour[3] != 1.0F) {
            sb.append(String.format(java.util.Locale.ROOT, ", colour (%.2f, %.2f, %.2f, %.2f)", colour[0], colour[1], colour[2], colour[3]));
        }
        if (state.format().getElementAttributeNames().contains("UV0") && RenderSystem.getShaderTextureObject(0) != null) {
            sb.append(", texture ").append(RenderSystem.getShaderTextureObject(0));
        }
        appendColours(sb, mesh);
        appendCoordinates(sb, mesh, VertexFormatElement.UV1, "overlay");
        appendCoordinates(sb, mesh, VertexFormatElement.UV2, "light");
        appendBounds(sb, mesh);
        return sb.toString();
    }

    /** The distinct vertex colours as #AARRGGBB (a count past four), so tints can be read. */
    private static void appendColours(StringBuilder sb, MeshData mesh) {
        VertexFormat format = mesh.drawState().format();
        if (!format.contains(VertexFormatElement.COLOR)) {
            return;
        }
        java.nio.ByteBuffer data = mesh.vertexBuffer();
        java.util.Set<String> values = new java.util.LinkedHashSet<>();
        for (int i = 0; i < mesh.drawState().vertexCount(); i++) {
            int at = data.position() + i * format.getVertexSize() + format.getOffset(VertexFormatElement.COLOR);
            values.add(String.format("#%02X%02X%02X%02X", data.get(at + 3), data.get(at), data.get(at + 1), data.get(at + 2)));
        }
        sb.append(", vertex colour ").append(values.size() > 4 ? values.size() + " colours" : String.join(" ", values));
    }

    /** The box the transformed positions span, so size and orientation can be read. */
    private static void appendBounds(StringBuilder sb, MeshData mesh) {
        VertexFormat format = mesh.drawState().format();
        if (mesh.drawState().vertexCount() == 0) {
            return;
        }
        java.nio.ByteBuffer data = mesh.vertexBuffer();
        float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        float[] max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (int i = 0; i < mesh.drawState().vertexCount(); i++) {
            int at = data.position() + i * format.getVertexSize() + format.getOffset(VertexFormatElement.POSITION);
            for (int axis = 0; axis < 3; axis++) {
                min[axis] = Math.min(min[axis], data.getFloat(at + axis * 4));
                max[axis] = Math.max(max[axis], data.getFloat(at + axis * 4));
            }
        }
        sb.append(String.format(java.util.Locale.ROOT, ", bounds (%.2f..%.2f, %.2f..%.2f, %.2f..%.2f)",
                min[0], max[0], min[1], max[1], min[2], max[2]));
    }

    /** The distinct (u, v) short pairs the vertices hold for the element (overlay or light coordinates). */
    private static void appendCoordinates(StringBuilder sb, MeshData mesh, VertexFormatElement element, String name) {
        VertexFormat format = mesh.drawState().format();
        if (!format.contains(element)) {
            return;
        }
        java.nio.ByteBuffer data = mesh.vertexBuffer();
        java.util.Set<String> values = new java.util.LinkedHashSet<>();
        int offset = format.getOffset(element);
        for (int i = 0; i < mesh.drawState().vertexCount(); i++) {
            int at = data.position() + i * format.getVertexSize() + offset;
            values.add("(" + data.getShort(at) + ", " + data.getShort(at + 2) + ")");
        }
        sb.append(", ").append(name).append(' ').append(String.join(" ", values));
    }

    private static void drawWithGl(MeshData mesh) {
        MeshData.DrawState state = mesh.drawState();
        VertexFormat format = state.format();
        if (vertexArray == -1) {
            vertexArray = GL30.glGenVertexArrays();
            vertexBuffer = GL15.glGenBuffers();
        }
        GL30.glBindVertexArray(vertexArray);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vertexBuffer);
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, mesh.vertexBuffer(), GL15.GL_STREAM_DRAW);
        if (format != lastImmediateFormat) {
            setupAttributes(format);
            lastImmediateFormat = format;
        }
        RenderSystem.AutoStorageIndexBuffer indices = RenderSystem.getSequentialBuffer(state.mode());
        indices.bind(state.indexCount());
        GL11.glDrawElements(state.mode().asGLMode, state.indexCount(), indices.type().asGLType, 0L);
        GL30.glBindVertexArray(0);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
    }

    /** Attribute i is the format's i-th element; light and overlay coordinates stay integers. */
    private static void setupAttributes(VertexFormat format) {
        List<VertexFormatElement> elements = format.getElements();
        int stride = format.getVertexSize();
        for (int i = 0; i < 8; i++) {
            GL20.glDisableVertexAttribArray(i);
        }
        for (int i = 0; i < elements.size(); i++) {
            VertexFormatElement element = elements.get(i);
            long offset = format.getOffset(element);
            int glType = element.type().glType();
            GL20.glEnableVertexAttribArray(i);
            if (element.usage() == VertexFormatElement.Usage.UV && element.type() != VertexFormatElement.Type.FLOAT) {
                GL30.glVertexAttribIPointer(i, element.count(), glType, stride, offset);
            } else {
                boolean normalized = element.usage() == VertexFormatElement.Usage.COLOR
                        || element.usage() == VertexFormatElement.Usage.NORMAL;
                GL20.glVertexAttribPointer(i, element.count(), glType, normalized, stride, offset);
            }
        }
    }
}
