// Stand-in for Mojang's blaze3d's com.mojang.blaze3d.vertex.VertexFormat (the host is not served by any registry): only what the mod uses.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.lwjgl.opengl.GL11;

/** An ordered vertex layout: named elements packed one after another, plus trailing padding. */
public class VertexFormat {
    private final List<VertexFormatElement> elements;
    private final List<String> names;
    private final int[] offsetsById;
    private final int elementsMask;
    private final int vertexSize;

    private VertexFormat(List<VertexFormatElement> elements, List<String> names, int padding) {
        this.elements = List.copyOf(elements);
        this.names = List.copyOf(names);
        this.offsetsById = new int[8];
        Arrays.fill(offsetsById, -1);
        int offset = 0;
        int mask = 0;
        for (VertexFormatElement element : elements) {
            offsetsById[element.id()] = offset;
            offset += element.byteSize();
            mask |= element.mask();
        }
        this.elementsMask = mask;
        this.vertexSize = offset + padding;
    }

    public static Builder builder() {
        return new Builder();
    }

    public int getVertexSize() {
        return vertexSize;
    }

    public List<VertexFormatElement> getElements() {
        return elements;
    }

    /** The shader attribute names, in element order. */
    public List<String> getElementAttributeNames() {
        return names;
    }

    public boolean contains(VertexFormatElement element) {
        return (elementsMask & element.mask()) != 0;
    }

    /** Byte offset of the element inside a vertex, or -1 when the format lacks it. */
    public int getOffset(VertexFormatElement element) {
        return offsetsById[element.id()];
    }

    public int getElementsMask() {
        return elementsMask;
    }

    /** The attribute name of each element in the mask, in format order. */
    public String describe(int mask) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < elements.size(); i++) {
            if ((mask & elements.get(i).mask()) != 0) {
                out.add(names.get(i));
            }
        }
        return String.join(", ", out);
    }

    @Override
    public String toString() {
        return "VertexFormat" + names;
    }

    public static class Builder {
        private final List<VertexFormatElement> elements = new ArrayList<>();
        private final List<String> names = new ArrayList<>();
        private int padding;

        public Builder add(String name, VertexFormatElement element) {
            elements.add(element);
            names.add(name);
            return this;
        }

        public Builder padding(int padding) {
            this.padding = padding;
            return this;
        }

        public VertexFormat build() {
            return new VertexFormat(elements, names, padding);
        }
    }

    /** Primitive mode; QUADS are drawn as two triangles per four vertices. */
    public enum Mode {
        TRIANGLES(GL11.GL_TRIANGLES),
        QUADS(GL11.GL_TRIANGLES);

        public final int asGLMode;

        Mode(int asGLMode) {
            this.asGLMode = asGLMode;
        }

        /** Indices needed to draw the vertices: six per four for QUADS, one each otherwise. */
        public int indexCount(int vertices) {
            return this == QUADS ? vertices / 4 * 6 : vertices;
        }
    }

    public enum IndexType {
        SHORT(GL11.GL_UNSIGNED_SHORT, 2),
        INT(GL11.GL_UNSIGNED_INT, 4);

        public final int asGLType;
        public final int bytes;

        IndexType(int asGLType, int bytes) {
            this.asGLType = asGLType;
            this.bytes = bytes;
        }

        /** The smallest type that can index the given number of vertices. */
        public static IndexType least(int vertexCount) {
            return (vertexCount & 0xFFFF0000) != 0 ? INT : SHORT;
        }
    }
}
