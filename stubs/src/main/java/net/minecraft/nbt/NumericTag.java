// Stand-in for Minecraft's net.minecraft.nbt.NumericTag (the host is not served by any registry): only what the mod uses.
package net.minecraft.nbt;

/** A number tag; every numeric tag can be read as any number type. */
public abstract class NumericTag implements Tag {
    public abstract byte getAsByte();

    public abstract int getAsInt();

    public abstract long getAsLong();

    public abstract double getAsDouble();

    public abstract Number getAsNumber();

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && getAsNumber().equals(((NumericTag) o).getAsNumber());
    }

    @Override
    public int hashCode() {
        return getAsNumber().hashCode();
    }

    @Override
    public String toString() {
        return getAsNumber().toString();
    }
}
