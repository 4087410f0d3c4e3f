// Stand-in for Minecraft's net.minecraft.nbt.NumericTag (the host is not served by any registry): only what the mod uses.
package net.minecraft.nbt;

/** A number tag; every numeric tag can be read as any number type. Immutable, so copy() is itself. */
public abstract class NumericTag implements Tag {
    private final Number data;

    protected NumericTag(Number data) {
        this.data = data;
    }

    @Override
    public NumericTag copy() {
        return this;
    }

    public byte getAsByte() {
        return data.byteValue();
    }

    public int getAsInt() {
        return data.intValue();
    }

    public long getAsLong() {
        return data.longValue();
    }

    public double getAsDouble() {
        return data.doubleValue();
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && data.equals(((NumericTag) o).data);
    }

    @Override
    public int hashCode() {
        return data.hashCode();
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
