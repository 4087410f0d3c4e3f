// Stand-in for Minecraft's net.minecraft.world.level.block.state.StateDefinition (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.state.properties.Property;

/**
 * All states of one owner (a block): one state for every combination of its properties' values.
 * States are made once, so equal states are the same object.
 */
public class StateDefinition<O, S> {
    private final O owner;
    private final List<Property<?>> properties;
    private final List<S> states;
    private final Map<Map<Property<?>, Comparable<?>>, S> byValues;

    /** Makes one state of the owner from its (unmodifiable) property values. */
    public interface Factory<O, S> {
        S create(O owner, Map<Property<?>, Comparable<?>> values);
    }

    private StateDefinition(O owner, List<Property<?>> properties, Factory<O, S> factory) {
        this.owner = owner;
        this.properties = List.copyOf(properties);
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(Map.of());
        for (Property<?> property : this.properties) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> combo : combos) {
                for (Comparable<?> value : property.getPossibleValues()) {
                    Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>(combo);
                    values.put(property, value);
                    next.add(values);
                }
            }
            combos = next;
        }
        List<S> all = new ArrayList<>(combos.size());
        Map<Map<Property<?>, Comparable<?>>, S> lookup = new HashMap<>();
        for (Map<Property<?>, Comparable<?>> combo : combos) {
            Map<Property<?>, Comparable<?>> values = Collections.unmodifiableMap(combo);
            S state = factory.create(owner, values);
            all.add(state);
            lookup.put(values, state);
        }
        this.states = Collections.unmodifiableList(all);
        this.byValues = lookup;
    }

    /** Every state, the first being the one with each property at its first possible value. */
    public List<S> getPossibleStates() {
        return states;
    }

    public S any() {
        return states.get(0);
    }

    /** The state with exactly these property values, or null if there is none. */
    S getState(Map<Property<?>, Comparable<?>> values) {
        return byValues.get(values);
    }

    @Override
    public String toString() {
        return "StateDefinition{owner=" + owner + ", properties=" + properties + "}";
    }

    public static class Builder<O, S> {
        private final O owner;
        private final Map<String, Property<?>> properties = new LinkedHashMap<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> add(Property<?>... toAdd) {
            for (Property<?> property : toAdd) {
                if (properties.containsKey(property.getName())) {
                    throw new IllegalArgumentException(owner + " has duplicate property " + property.getName());
                }
                properties.put(property.getName(), property);
            }
            return this;
        }

        public StateDefinition<O, S> create(Factory<O, S> factory) {
            return new StateDefinition<>(owner, new ArrayList<>(properties.values()), factory);
        }
    }
}
