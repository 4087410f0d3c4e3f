// Stand-in for Minecraft's net.minecraft.world.level.chunk.PalettedContainer (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A cube of values (16^3 block states or 4^3 biomes) stored as indexes into a palette of the
 * distinct values, packed a few bits each into longs. A single-value container has no data.
 */
public class PalettedContainer<T> {
    private final int sideBits;
    private final int size;
    private final List<T> palette = new ArrayList<>();
    private final Map<T, Integer> paletteIndex = new HashMap<>();
    private int bits;
    private long[] data;

    /** A container of side 2^sideBits filled with one value. */
    public PalettedContainer(int sideBits, T initial) {
        this.sideBits = sideBits;
        this.size = 1 << (3 * sideBits);
        addToPalette(initial);
    }

    private int index(int x, int y, int z) {
        int mask = (1 << sideBits) - 1;
        return ((y & mask) << (2 * sideBits)) | ((z & mask) << sideBits) | (x & mask);
    }

    public T get(int x, int y, int z) {
        return palette.get(getRaw(index(x, y, z)));
    }

    public void set(int x, int y, int z, T value) {
        getAndSet(x, y, z, value);
    }

    /** Sets the value and returns the one it replaced. */
    public T getAndSet(int x, int y, int z, T value) {
        int i = index(x, y, z);
        T old = palette.get(getRaw(i));
        Integer id = paletteIndex.get(value);
        if (id == null) {
            id = addToPalette(value);
        }
        setRaw(i, id);
        return old;
    }

    private int addToPalette(T value) {
        int id = palette.size();
        palette.add(value);
        paletteIndex.put(value, id);
        int needed = 32 - Integer.numberOfLeadingZeros(Math.max(0, palette.size() - 1));
        if (needed > bits) {
            resize(needed);
        }
        return id;
    }

    private void resize(int newBits) {
        int[] raw = new int[size];
        if (data != null) {
            for (int i = 0; i < size; i++) {
                raw[i] = getRaw(i);
            }
        }
        bits = newBits;
        int perLong = 64 / bits;
        data = new long[(size + perLong - 1) / perLong];
        for (int i = 0; i < size; i++) {
            setRaw(i, raw[i]);
        }
    }

    private int getRaw(int i) {
        if (data == null) {
            return 0;
        }
        int perLong = 64 / bits;
        int shift = (i % perLong) * bits;
        return (int) ((data[i / perLong] >>> shift) & ((1L << bits) - 1));
    }

    private void setRaw(int i, int id) {
        if (data == null) {
            return;
        }
        int perLong = 64 / bits;
        int shift = (i % perLong) * bits;
        long mask = ((1L << bits) - 1) << shift;
        data[i / perLong] = (data[i / perLong] & ~mask) | (((long) id << shift) & mask);
    }
}
