// Stand-in for Minecraft's net.minecraft.nbt.ByteTag (the host is not served by any registry): only what the mod uses.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ByteTag extends NumericTag {
    private ByteTag(byte data) {
        super(data);
    }

    public static ByteTag valueOf(byte data) {
        return new ByteTag(data);
    }

    @Override
    public byte getId() {
        return TAG_BYTE;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeByte((byte) getAsLong());
    }
}
