// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.EnumProperty (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.level.block.state.properties;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class EnumProperty<T extends Enum<T>> extends Property<T> {
    private final List<T> values;

    protected EnumProperty(String name, Class<T> valueClass, List<T> values) {
        super(name, valueClass);
        if (values.isEmpty()) {
            throw new IllegalArgumentException("Property " + name + " has no values");
        }
        this.values = List.copyOf(values);
    }

    /** A property taking every constant of the enum. */
    public static <T extends Enum<T>> EnumProperty<T> create(String name, Class<T> valueClass) {
        return new EnumProperty<>(name, valueClass, Arrays.asList(valueClass.getEnumConstants()));
    }

    @Override
    public List<T> getPossibleValues() {
        return values;
    }

    @Override
    public String getName(T value) {
        return value.name().toLowerCase(Locale.ROOT);
    }
}
