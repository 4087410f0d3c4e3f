// Stand-in for Minecraft's net.minecraft.network.FriendlyByteBuf (the host is not served by any registry): only what the mod uses.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import io.netty.buffer.ByteBuf;
import net.minecraft.core.BlockPos;

/** A netty byte buffer with the game's extra encodings (var-ints, UTF strings, UUIDs, block positions). */
public class FriendlyByteBuf {
    private static final int MAX_STRING_LENGTH = 32767;

    /**
     * Minecraft's FriendlyByteBuf is itself a ByteBuf that forwards to its source; this stub only
     * wraps the source, so it cannot be passed where a ByteBuf is expected.
     */
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public int readableBytes() {
        return source.readableBytes();
    }

    public boolean readBoolean() {
        return source.readBoolean();
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        source.writeBoolean(value);
        return this;
    }

    public int readInt() {
        return source.readInt();
    }

    public FriendlyByteBuf writeInt(int value) {
        source.writeInt(value);
        return this;
    }

    public float readFloat() {
        return source.readFloat();
    }

    public FriendlyByteBuf writeFloat(float value) {
        source.writeFloat(value);
        return this;
    }

    public double readDouble() {
        return source.readDouble();
    }

    public FriendlyByteBuf writeDouble(double value) {
        source.writeDouble(value);
        return this;
    }

    /** A variable-length int: 7 bits per byte, high bit set while more bytes follow (1 to 5 bytes). */
    public int readVarInt() {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            if (shift >= 35) {
                throw new RuntimeException("VarInt too big");
            }
            b = source.readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return value;
    }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    /** A string as a var-int byte length then its UTF-8 bytes, at most 32767 characters. */
    public String readUtf() {
        int maxBytes = MAX_STRING_LENGTH * 3;
        int length = readVarInt();
        if (length > maxBytes) {
            // These three checks throw IllegalStateException, whereas Minecraft throws netty's
            // DecoderException in the same cases, so code that catches that type will not catch
            // these.
            throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxBytes + ")");
        }
        if (length < 0) {
            throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        }
        if (length > source.readableBytes()) {
            throw new IllegalStateException("Not enough bytes in buffer, expected " + length + ", but got " + source.readableBytes());
        }
        String s = source.toString(source.readerIndex(), length, StandardCharsets.UTF_8);
        source.skipBytes(length);
        if (s.length() > MAX_STRING_LENGTH) {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + MAX_STRING_LENGTH + ")");
        }
        return s;
    }

    public FriendlyByteBuf writeUtf(String value) {
        if (value.length() > MAX_STRING_LENGTH) {
            // Minecraft throws netty's EncoderException here instead of IllegalStateException.
            throw new IllegalStateException("String too big (was " + value.length() + " characters, max " + MAX_STRING_LENGTH + ")");
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    /** A UUID as two longs, most significant first. */
    public UUID readUUID() {
        return new UUID(source.readLong(), source.readLong());
    }

    public FriendlyByteBuf writeUUID(UUID value) {
        source.writeLong(value.getMostSignificantBits());
        source.writeLong(value.getLeastSignificantBits());
        return this;
    }

    /** A block position packed into one long. */
    public BlockPos readBlockPos() {
        return BlockPos.of(source.readLong());
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        source.writeLong(pos.asLong());
        return this;
    }
}
