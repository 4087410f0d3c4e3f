// Stand-in for Mojang's blaze3d's com.mojang.blaze3d.vertex.BufferBuilder (the host is not served by any registry): only what the mod uses.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Writes vertices into a native-order byte buffer laid out exactly as its format says. Every
 * element of the format must be set for each vertex before the next one starts or the mesh is
 * built; setting an element the format lacks does nothing.
 */
public class BufferBuilder implements VertexConsumer {
    /**
     * Owns its own growable direct buffer and copies the finished vertices out in build, unlike
     * Minecraft's builder, which writes into a ByteBufferBuilder passed to its constructor and
     * builds from that shared buffer's region.
     */
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private final int vertexSize;
    private ByteBuffer buffer;
    private int vertices;
    private int vertexStart = -1;
    private int elementsToFill;
    private boolean building = true;

    public BufferBuilder(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
        this.vertexSize = format.getVertexSize();
        this.buffer = ByteBuffer.allocateDirect(Math.max(vertexSize, 1) * 64).order(ByteOrder.nativeOrder());
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        ensureBuilding();
        endLastVertex();
        vertexStart = vertices * vertexSize;
        ensureCapacity(vertexStart + vertexSize);
        for (int i = 0; i < vertexSize; i++) {
            buffer.put(vertexStart + i, (byte) 0);
        }
        vertices++;
        elementsToFill = format.getElementsMask();
        int offset = beginElement(VertexFormatElement.POSITION);
        if (offset >= 0) {
            buffer.putFloat(offset, x);
            buffer.putFloat(offset + 4, y);
            buffer.putFloat(offset + 8, z);
        }
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        int offset = beginElement(VertexFormatElement.COLOR);
        if (offset >= 0) {
            buffer.put(offset, (byte) red);
            buffer.put(offset + 1, (byte) green);
            buffer.put(offset + 2, (byte) blue);
            buffer.put(offset + 3, (byte) alpha);
        }
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        int offset = beginElement(VertexFormatElement.UV0);
        if (offset >= 0) {
            buffer.putFloat(offset, u);
            buffer.putFloat(offset + 4, v);
        }
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        return putShorts(VertexFormatElement.UV1, u, v);
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        return putShorts(VertexFormatElement.UV2, u, v);
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        int offset = beginElement(VertexFormatElement.NORMAL);
        if (offset >= 0) {
            buffer.put(offset, normalByte(x));
            buffer.put(offset + 1, normalByte(y));
            buffer.put(offset + 2, normalByte(z));
        }
        return this;
    }

    /** The finished mesh, or null when no vertex was added. The builder cannot be used afterwards. */
    public MeshData build() {
        ensureBuilding();
        endLastVertex();
        building = false;
        if (vertices == 0) {
            return null;
        }
        // The vertices are copied into a new buffer sized exactly to them, whereas Minecraft's
        // build hands over the used part of the shared byte buffer builder, so the builder's
        // buffer can be reused.
        ByteBuffer data = ByteBuffer.allocateDirect(vertices * vertexSize).order(ByteOrder.nativeOrder());
        ByteBuffer src = buffer.duplicate().order(ByteOrder.nativeOrder());
        src.position(0).limit(vertices * vertexSize);
        data.put(src).flip();
        return new MeshData(data, new MeshData.DrawState(format, vertices, mode.indexCount(vertices), mode,
                VertexFormat.IndexType.least(vertices)));
    }

    private VertexConsumer putShorts(VertexFormatElement element, int u, int v) {
        int offset = beginElement(element);
        if (offset >= 0) {
            buffer.putShort(offset, (short) u);
            buffer.putShort(offset + 2, (short) v);
        }
        return this;
    }

    /** Byte offset to write the element at, or -1 when the format lacks it or it is already set. */
    private int beginElement(VertexFormatElement element) {
        if ((elementsToFill & element.mask()) == 0) {
            return -1;
        }
        if (vertexStart < 0) {
            throw new IllegalStateException("Not currently building a vertex");
        }
        elementsToFill &= ~element.mask();
        return vertexStart + format.getOffset(element);
    }

    private void endLastVertex() {
        if (vertices != 0 && elementsToFill != 0) {
            throw new IllegalStateException("Missing elements in vertex: " + format.describe(elementsToFill));
        }
    }

    private void ensureBuilding() {
        if (!building) {
            throw new IllegalStateException("Not building!");
        }
    }

    private void ensureCapacity(int bytes) {
        if (bytes > buffer.capacity()) {
            ByteBuffer bigger = ByteBuffer.allocateDirect(Math.max(bytes, buffer.capacity() * 2)).order(ByteOrder.nativeOrder());
            ByteBuffer old = buffer.duplicate();
            old.position(0).limit(vertexStart);
            bigger.put(old);
            bigger.clear();
            buffer = bigger;
        }
    }

    private static byte normalByte(float value) {
        return (byte) ((int) (Math.max(-1.0F, Math.min(1.0F, value)) * 127.0F) & 0xFF);
    }
}
