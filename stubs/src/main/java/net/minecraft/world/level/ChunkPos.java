// Stand-in for Minecraft's net.minecraft.world.level.ChunkPos (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/** The position of a 16x16 chunk column (block coordinates >> 4). */
public class ChunkPos {
    public final int x;
    public final int z;

    public ChunkPos(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public ChunkPos(BlockPos pos) {
        this(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** x in the low 32 bits, z in the high 32 bits. */
    public static long asLong(int x, int z) {
        return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32;
    }

    /** The x of a chunk packed by asLong. */
    public static int getX(long packed) {
        return (int) (packed & 0xFFFFFFFFL);
    }

    /** The z of a chunk packed by asLong. */
    public static int getZ(long packed) {
        return (int) (packed >>> 32 & 0xFFFFFFFFL);
    }

    public long toLong() {
        return asLong(x, z);
    }

    public int getMinBlockX() {
        return x << 4;
    }

    public int getMinBlockZ() {
        return z << 4;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof ChunkPos other && other.x == x && other.z == z);
    }

    @Override
    public int hashCode() {
        return Long.hashCode(toLong());
    }

    @Override
    public String toString() {
        return "[" + x + ", " + z + "]";
    }
}
