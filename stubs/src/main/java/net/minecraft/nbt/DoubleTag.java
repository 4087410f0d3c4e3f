// Stand-in for Minecraft's net.minecraft.nbt.DoubleTag (the host is not served by any registry): only what the mod uses.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class DoubleTag extends NumericTag {
    private DoubleTag(double data) {
        super(data);
    }

    public static DoubleTag valueOf(double data) {
        return new DoubleTag(data);
    }

    @Override
    public byte getId() {
        return TAG_DOUBLE;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeDouble((double) getAsDouble());
    }
}
