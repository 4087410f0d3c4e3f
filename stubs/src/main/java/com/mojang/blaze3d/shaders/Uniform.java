// Stand-in for Mojang's blaze3d's com.mojang.blaze3d.shaders.Uniform (the host is not served by any registry): only what the mod uses.
package com.mojang.blaze3d.shaders;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import org.joml.Matrix4f;

/** A declared uniform of a shader program, holding its current int or float values. */
public class Uniform extends AbstractUniform {
    public static final int UT_INT1 = 0;
    public static final int UT_INT4 = 3;
    public static final int UT_FLOAT1 = 4;
    public static final int UT_FLOAT4 = 7;
    public static final int UT_MAT2 = 8;
    public static final int UT_MAT3 = 9;
    public static final int UT_MAT4 = 10;

    private final String name;
    private final int type;
    private final int count;
    private final IntBuffer intValues;
    private final FloatBuffer floatValues;

    /** type is one of the UT_ constants; count is the number of components. */
    public Uniform(String name, int type, int count) {
        this.name = name;
        this.type = type;
        this.count = count;
        if (type <= UT_INT4) {
            this.intValues = IntBuffer.allocate(count);
            this.floatValues = null;
        } else {
            this.intValues = null;
            this.floatValues = FloatBuffer.allocate(count);
        }
    }

    /**
     * The type for a shader JSON "type" name and component count: int and float take one to four
     * components, the matrix types a fixed size. -1 for an unknown name.
     */
    public static int getTypeFromString(String typeName, int count) {
        switch (typeName) {
            case "int":
                return UT_INT1 + Math.max(0, Math.min(3, count - 1));
            case "float":
                return UT_FLOAT1 + Math.max(0, Math.min(3, count - 1));
            case "matrix2x2":
                return UT_MAT2;
            case "matrix3x3":
                return UT_MAT3;
            case "matrix4x4":
                return UT_MAT4;
            default:
                return -1;
        }
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    /** Current int values, or null for a float or matrix uniform. */
    public IntBuffer getIntBuffer() {
        return intValues;
    }

    /** Current float values, or null for an int uniform. */
    public FloatBuffer getFloatBuffer() {
        return floatValues;
    }

    @Override
    public void set(float x) {
        floats().put(0, x);
    }

    @Override
    public void set(float x, float y) {
        FloatBuffer f = floats();
        f.put(0, x);
        f.put(1, y);
    }

    @Override
    public void set(float x, float y, float z) {
        FloatBuffer f = floats();
        f.put(0, x);
        f.put(1, y);
        f.put(2, z);
    }

    @Override
    public void set(float x, float y, float z, float w) {
        FloatBuffer f = floats();
        f.put(0, x);
        f.put(1, y);
        f.put(2, z);
        f.put(3, w);
    }

    public void set(int x) {
        if (intValues == null) {
            throw new IllegalStateException("Uniform " + name + " holds floats, not ints");
        }
        intValues.put(0, x);
    }

    /** Sets the first values.length components (as a shader JSON's "values" does). */
    public void set(float[] values) {
        FloatBuffer f = floats();
        for (int i = 0; i < values.length && i < count; i++) {
            f.put(i, values[i]);
        }
    }

    /** A 4x4 matrix, column-major (16 components). */
    public void set(Matrix4f matrix) {
        set(matrix.get(new float[16]));
    }

    private FloatBuffer floats() {
        if (floatValues == null) {
            throw new IllegalStateException("Uniform " + name + " holds ints, not floats");
        }
        return floatValues;
    }
}
