// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.Property (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

/** A named block state property with a fixed, ordered set of possible values. */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> valueClass;

    protected Property(String name, Class<T> valueClass) {
        this.name = name;
        this.valueClass = valueClass;
    }

    public String getName() {
        return name;
    }

    public Class<T> getValueClass() {
        return valueClass;
    }

    /** Every value this property can take, in order; the first one is the default of a new definition. */
    public abstract List<T> getPossibleValues();

    /** The value as written in a state's text form, e.g. "y" or "3". */
    public abstract String getName(T value);

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name=" + name + ", values=" + getPossibleValues() + "}";
    }
}
