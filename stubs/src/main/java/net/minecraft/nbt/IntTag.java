// Stand-in for Minecraft's net.minecraft.nbt.IntTag (the host is not served by any registry): only what the mod uses.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class IntTag extends NumericTag {
    private IntTag(int data) {
        super(data);
    }

    public static IntTag valueOf(int data) {
        return new IntTag(data);
    }

    @Override
    public byte getId() {
        return TAG_INT;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeInt((int) getAsLong());
    }
}
