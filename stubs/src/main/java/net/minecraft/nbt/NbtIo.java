// Stand-in for Minecraft's net.minecraft.nbt.NbtIo (the host is not served by any registry): only what the mod uses.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** The NBT binary format (a named root compound), plain or gzip-compressed, as saved data files use. */
public final class NbtIo {
    private static final int MAX_DEPTH = 512;

    private NbtIo() {
    }

    public static void writeCompressed(CompoundTag tag, Path path) throws IOException {
        Files.createDirectories(path.toAbsolutePath().getParent());
        try (OutputStream out = new GZIPOutputStream(new BufferedOutputStream(Files.newOutputStream(path)))) {
            write(tag, new DataOutputStream(out));
        }
    }

    /**
     * Minecraft's readCompressed takes an NbtAccounter and fails once the data passes its byte
     * quota; this stub sets no size limit, so only the depth cap of 512 applies.
     */
    public static CompoundTag readCompressed(Path path) throws IOException {
        try (InputStream in = new GZIPInputStream(new BufferedInputStream(Files.newInputStream(path)))) {
            return read(new DataInputStream(in));
        }
    }

    public static void write(CompoundTag tag, DataOutput output) throws IOException {
        output.writeByte(Tag.TAG_COMPOUND);
        output.writeUTF("");
        tag.write(output);
    }

    public static CompoundTag read(DataInput input) throws IOException {
        byte type = input.readByte();
        if (type != Tag.TAG_COMPOUND) {
            throw new IOException("Root tag must be a named compound tag, got type " + type);
        }
        input.readUTF();
        return (CompoundTag) readPayload(type, input, 0);
    }

    private static Tag readPayload(byte type, DataInput input, int depth) throws IOException {
        if (depth > MAX_DEPTH) {
            throw new IOException("Tried to read NBT tag with too high complexity, depth > " + MAX_DEPTH);
        }
        switch (type) {
            case Tag.TAG_BYTE:
                return ByteTag.valueOf(input.readByte());
            case Tag.TAG_INT:
                return IntTag.valueOf(input.readInt());
            case Tag.TAG_LONG:
                return LongTag.valueOf(input.readLong());
            case Tag.TAG_FLOAT:
                return FloatTag.valueOf(input.readFloat());
            case Tag.TAG_DOUBLE:
                return DoubleTag.valueOf(input.readDouble());
            case Tag.TAG_STRING:
                return StringTag.valueOf(input.readUTF());
            case Tag.TAG_INT_ARRAY: {
                int length = input.readInt();
                if (length < 0) {
                    throw new IOException("Negative int array length " + length);
                }
                int[] data = new int[length];
                for (int i = 0; i < length; i++) {
                    data[i] = input.readInt();
                }
                return new IntArrayTag(data);
            }
            case Tag.TAG_LIST: {
                byte elementType = input.readByte();
                int length = input.readInt();
                if (length < 0 || (elementType == Tag.TAG_END && length > 0)) {
                    throw new IOException("Malformed list tag: type " + elementType + ", length " + length);
                }
                List<Tag> list = new ArrayList<>(Math.min(length, 1024));
                for (int i = 0; i < length; i++) {
                    list.add(readPayload(elementType, input, depth + 1));
                }
                return new ListTag(list, elementType);
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag compound = new CompoundTag();
                byte entryType;
                while ((entryType = input.readByte()) != Tag.TAG_END) {
                    String key = input.readUTF();
                    compound.put(key, readPayload(entryType, input, depth + 1));
                }
                return compound;
            }
            // Short, byte array and long array tags (ids 2, 7 and 12) end here with an IOException
            // in this stub, though Minecraft's NbtIo reads them.
            default:
                throw new IOException("Unsupported NBT tag type " + type);
        }
    }
}
