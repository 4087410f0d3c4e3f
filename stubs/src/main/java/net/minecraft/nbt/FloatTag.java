// Stand-in for Minecraft's net.minecraft.nbt.FloatTag (the host is not served by any registry): only what the mod uses.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class FloatTag extends NumericTag {
    private final float data;

    private FloatTag(float data) {
        this.data = data;
    }

    public static FloatTag valueOf(float data) {
        return new FloatTag(data);
    }

    @Override
    public byte getId() {
        return TAG_FLOAT;
    }

    @Override
    public FloatTag copy() {
        return this;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeFloat(data);
    }

    @Override
    public byte getAsByte() {
        return (byte) ((int) Math.floor(data));
    }

    @Override
    public int getAsInt() {
        return (int) Math.floor(data);
    }

    @Override
    public long getAsLong() {
        return (long) Math.floor(data);
    }

    @Override
    public double getAsDouble() {
        return data;
    }

    @Override
    public Number getAsNumber() {
        return data;
    }
}
