// Stand-in for Minecraft's net.minecraft.nbt.DoubleTag (the host is not served by any registry): only what the mod uses.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class DoubleTag extends NumericTag {
    private final double data;

    private DoubleTag(double data) {
        this.data = data;
    }

    public static DoubleTag valueOf(double data) {
        return new DoubleTag(data);
    }

    @Override
    public byte getId() {
        return TAG_DOUBLE;
    }

    @Override
    public DoubleTag copy() {
        return this;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeDouble(data);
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
