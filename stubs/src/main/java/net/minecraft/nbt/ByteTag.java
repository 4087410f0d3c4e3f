// Stand-in for Minecraft's net.minecraft.nbt.ByteTag (the host is not served by any registry): only what the mod uses.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ByteTag extends NumericTag {
    private final byte data;

    private ByteTag(byte data) {
        this.data = data;
    }

    public static ByteTag valueOf(byte data) {
        return new ByteTag(data);
    }

    @Override
    public byte getId() {
        return TAG_BYTE;
    }

    @Override
    public ByteTag copy() {
        return this;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeByte(data);
    }

    @Override
    public byte getAsByte() {
        return (byte) data;
    }

    @Override
    public int getAsInt() {
        return (int) data;
    }

    @Override
    public long getAsLong() {
        return (long) data;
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
