// Stand-in for Mojang's blaze3d's com.mojang.blaze3d.vertex.VertexFormatElement (the host is not served by any registry): only what the mod uses.
package com.mojang.blaze3d.vertex;

import org.lwjgl.opengl.GL11;

/** One attribute of a vertex: its component type, meaning and component count. */
public final class VertexFormatElement {
    public static final VertexFormatElement POSITION = new VertexFormatElement(0, 0, Type.FLOAT, Usage.POSITION, 3);
    public static final VertexFormatElement COLOR = new VertexFormatElement(1, 0, Type.UBYTE, Usage.COLOR, 4);
    public static final VertexFormatElement UV0 = new VertexFormatElement(2, 0, Type.FLOAT, Usage.UV, 2);
    public static final VertexFormatElement UV1 = new VertexFormatElement(3, 1, Type.SHORT, Usage.UV, 2);
    public static final VertexFormatElement UV2 = new VertexFormatElement(4, 2, Type.SHORT, Usage.UV, 2);
    public static final VertexFormatElement NORMAL = new VertexFormatElement(5, 0, Type.BYTE, Usage.NORMAL, 3);

    private final int id;
    private final int index;
    private final Type type;
    private final Usage usage;
    private final int count;

    private VertexFormatElement(int id, int index, Type type, Usage usage, int count) {
        this.id = id;
        this.index = index;
        this.type = type;
        this.usage = usage;
        this.count = count;
    }

    public int id() {
        return id;
    }

    public Type type() {
        return type;
    }

    public Usage usage() {
        return usage;
    }

    public int count() {
        return count;
    }

    public int byteSize() {
        return type.size() * count;
    }

    public int mask() {
        return 1 << id;
    }

    @Override
    public String toString() {
        return count + "x" + type + " " + usage + index;
    }

    /**
     * Only four component types are defined in this stub, whereas Minecraft's enum also has
     * USHORT, UINT and INT, so code or data naming those types will not resolve here.
     */
    public enum Type {
        FLOAT(4, GL11.GL_FLOAT),
        UBYTE(1, GL11.GL_UNSIGNED_BYTE),
        BYTE(1, GL11.GL_BYTE),
        SHORT(2, GL11.GL_SHORT);

        private final int size;
        private final int glType;

        Type(int size, int glType) {
            this.size = size;
            this.glType = glType;
        }

        public int size() {
            return size;
        }

        public int glType() {
            return glType;
        }
    }

    /**
     * Only four usages are defined in this stub, whereas Minecraft's enum also has GENERIC.
     */
    public enum Usage {
        POSITION, NORMAL, COLOR, UV
    }
}
