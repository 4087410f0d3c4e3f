// Stand-in for Mojang's blaze3d's com.mojang.blaze3d.vertex.MeshData (the host is not served by any registry): only what the mod uses.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;

/** Finished vertex data of one BufferBuilder, laid out in its format, ready to draw once. */
public class MeshData implements AutoCloseable {
    private final ByteBuffer vertexBuffer;
    private final DrawState drawState;
    private boolean closed;

    public MeshData(ByteBuffer vertexBuffer, DrawState drawState) {
        this.vertexBuffer = vertexBuffer;
        this.drawState = drawState;
    }

    /** The vertex bytes: drawState().vertexCount() vertices of the format's size. */
    public ByteBuffer vertexBuffer() {
        if (closed) {
            throw new IllegalStateException("MeshData has been closed");
        }
        return vertexBuffer;
    }

    public DrawState drawState() {
        return drawState;
    }

    @Override
    public void close() {
        closed = true;
    }

    public record DrawState(VertexFormat format, int vertexCount, int indexCount, VertexFormat.Mode mode,
                            VertexFormat.IndexType indexType) {
    }
}
