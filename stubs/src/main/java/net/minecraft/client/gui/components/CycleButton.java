// Stand-in for Minecraft's net.minecraft.client.gui.components.CycleButton (the host is not served by any registry): only what the mod uses.
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

/** A button that steps through a list of values on each click, labelled "Name: Value". */
public class CycleButton<T> extends AbstractButton {
    private final Component name;
    private final List<T> values;
    private final Function<T, Component> valueStringifier;
    private final OnValueChange<T> onValueChange;
    private int index;

    CycleButton(int x, int y, int width, int height, Component name, int index, T value, List<T> values,
                Function<T, Component> valueStringifier, OnValueChange<T> onValueChange) {
        super(x, y, width, height, label(name, valueStringifier.apply(value)));
        this.name = name;
        this.index = index;
        this.values = values;
        this.valueStringifier = valueStringifier;
        this.onValueChange = onValueChange;
    }

    private static Component label(Component name, Component value) {
        return Component.literal(name.getString() + ": " + value.getString());
    }

    /** Moves to the next value (wrapping) and reports it. */
    @Override
    public void onPress() {
        index = (index + 1) % values.size();
        T next = values.get(index);
        setMessage(label(name, valueStringifier.apply(next)));
        onValueChange.onValueChange(this, next);
    }

    public static <T> Builder<T> builder(Function<T, Component> valueStringifier) {
        return new Builder<>(valueStringifier);
    }

    /** On and off, shown as ON / OFF, starting at the given value. */
    public static Builder<Boolean> onOffBuilder(boolean initialValue) {
        return new Builder<Boolean>(b -> Component.literal(b ? "ON" : "OFF"))
                .withValues(Boolean.TRUE, Boolean.FALSE)
                .withInitialValue(initialValue);
    }

    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> cycleButton, T value);
    }

    public static class Builder<T> {
        private final Function<T, Component> valueStringifier;
        private List<T> values = List.of();
        private T initialValue;

        public Builder(Function<T, Component> valueStringifier) {
            this.valueStringifier = valueStringifier;
        }

        @SafeVarargs
        public final Builder<T> withValues(T... values) {
            this.values = List.of(values);
            return this;
        }

        public Builder<T> withInitialValue(T initialValue) {
            this.initialValue = initialValue;
            return this;
        }

        /** The button; it starts at the initial value, or the first value when none (or an unknown one) was given. */
        public CycleButton<T> create(int x, int y, int width, int height, Component name, OnValueChange<T> onValueChange) {
            if (values.isEmpty()) {
                throw new IllegalStateException("No values for cycle button");
            }
            int index = Math.max(0, values.indexOf(initialValue));
            T value = values.get(index);
            return new CycleButton<>(x, y, width, height, name, index, value, values, valueStringifier, onValueChange);
        }
    }
}
