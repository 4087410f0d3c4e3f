// Stand-in for Minecraft's net.minecraft.nbt.Tag (the host is not served by any registry): only what the mod uses.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** One NBT value. The ids are the ones of the binary format. */
public interface Tag {
    byte TAG_END = 0;
    byte TAG_BYTE = 1;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_FLOAT = 5;
    byte TAG_DOUBLE = 6;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_INT_ARRAY = 11;
    /** Matches any numeric tag type in {@link CompoundTag#contains(String, int)}. */
    int TAG_ANY_NUMERIC = 99;

    byte getId();

    Tag copy();

    /** Writes the payload (without type id or name) in the NBT binary format. */
    void write(DataOutput output) throws IOException;
}
