// Stand-in for NeoForge's net.neoforged.neoforge.common.ModConfigSpec (the host is not served by any registry): only what the mod uses.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.FileConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * A config layout: sections (push/pop) holding typed values with defaults, comments and ranges.
 * The host loads the TOML file with night-config, calls {@link #correct} (missing, mistyped or
 * out-of-range entries get their default, unknown entries are dropped, comments are written) and
 * then {@link #acceptConfig}. Values read the loaded config on every get().
 */
public class ModConfigSpec {
    private final Section root;
    private CommentedConfig loadedConfig;

    private ModConfigSpec(Section root) {
        this.root = root;
    }

    /** Makes the values read from (and write to) this config; null unloads it. */
    public void acceptConfig(CommentedConfig config) {
        this.loadedConfig = config;
    }

    /**
     * Brings the config in line with this spec and returns how many entries were added, replaced
     * or removed (0 means the config was already correct). Comments are set as well.
     */
    public int correct(CommentedConfig config) {
        return correct(root, config);
    }

    private static int correct(Section section, CommentedConfig config) {
        int changes = 0;
        for (Map.Entry<String, Object> entry : section.children.entrySet()) {
            List<String> key = List.of(entry.getKey());
            Object raw = config.getRaw(key);
            if (entry.getValue() instanceof Section sub) {
                CommentedConfig subConfig;
                if (raw instanceof CommentedConfig existing) {
                    subConfig = existing;
                } else {
                    subConfig = config.createSubConfig();
                    config.set(key, subConfig);
                    changes++;
                }
                setComment(config, key, sub.comment);
                changes += correct(sub, subConfig);
            } else {
                ConfigValue<?> value = (ConfigValue<?>) entry.getValue();
                if (value.fromRaw(raw) == null) {
                    config.set(key, value.defaultRaw());
                    changes++;
                }
                setComment(config, key, value.comment);
            }
        }
        for (String key : new ArrayList<>(config.valueMap().keySet())) {
            if (!section.children.containsKey(key)) {
                config.remove(List.of(key));
                changes++;
            }
        }
        return changes;
    }

    private static void setComment(CommentedConfig config, List<String> key, String comment) {
        if (comment != null) {
            config.setComment(key, comment);
        }
    }

    /** Writes the loaded config back to its file; an in-memory config has nothing to write. */
    public void save() {
        CommentedConfig config = requireLoaded();
        if (config instanceof FileConfig fileConfig) {
            fileConfig.save();
        }
    }

    private CommentedConfig requireLoaded() {
        if (loadedConfig == null) {
            throw new IllegalStateException("Cannot use config value before config is loaded");
        }
        return loadedConfig;
    }

    /** One push() level: children in definition order, either Sections or ConfigValues. */
    private static final class Section {
        final Map<String, Object> children = new LinkedHashMap<>();
        String comment;
    }

    public static class Builder {
        private final Section root = new Section();
        private final List<Section> stack = new ArrayList<>(List.of(root));
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        /** Comment for the next push() or define. */
        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder push(String name) {
            Section current = stack.get(stack.size() - 1);
            Object existing = current.children.get(name);
            Section section;
            if (existing instanceof Section s) {
                section = s;
            } else if (existing == null) {
                section = new Section();
                current.children.put(name, section);
            } else {
                throw new IllegalArgumentException("A value is already defined at " + pathOf(name));
            }
            String pending = takeComment();
            if (pending != null) {
                section.comment = pending;
            }
            stack.add(section);
            path.add(name);
            return this;
        }

        public Builder pop() {
            if (path.isEmpty()) {
                throw new IllegalArgumentException("Attempted to pop more elements than pushed");
            }
            stack.remove(stack.size() - 1);
            path.remove(path.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(name, new BooleanValue(pathOf(name), defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            checkRange(name, defaultValue, min, max);
            return add(name, new IntValue(pathOf(name), defaultValue, min, max),
                    "Range: " + min + " ~ " + max);
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            checkRange(name, defaultValue, min, max);
            return add(name, new DoubleValue(pathOf(name), defaultValue, min, max),
                    "Range: " + min + " ~ " + max);
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String name, V defaultValue) {
            EnumValue<V> value = new EnumValue<>(pathOf(name), defaultValue);
            String allowed = Arrays.stream(defaultValue.getDeclaringClass().getEnumConstants())
                    .map(Enum::name).collect(Collectors.joining(", "));
            return add(name, value, "Allowed Values: " + allowed);
        }

        public ModConfigSpec build() {
            if (!path.isEmpty()) {
                throw new IllegalStateException("Missing pop() for " + String.join(".", path));
            }
            ModConfigSpec spec = new ModConfigSpec(root);
            for (ConfigValue<?> value : values) {
                value.spec = spec;
            }
            return spec;
        }

        private static void checkRange(String name, double value, double min, double max) {
            if (min > max || value < min || value > max) {
                throw new IllegalArgumentException("Default " + value + " of " + name
                        + " is outside the range " + min + " ~ " + max);
            }
        }

        private <V extends ConfigValue<?>> V add(String name, V value) {
            return add(name, value, null);
        }

        private <V extends ConfigValue<?>> V add(String name, V value, String extraComment) {
            Section current = stack.get(stack.size() - 1);
            if (current.children.containsKey(name)) {
                throw new IllegalArgumentException("Duplicate config entry " + pathOf(name));
            }
            String text = takeComment();
            if (extraComment != null) {
                text = text == null ? extraComment : text + "\n" + extraComment;
            }
            ((ConfigValue<?>) value).comment = text;
            current.children.put(name, value);
            values.add(value);
            return value;
        }

        private String takeComment() {
            String pending = comment;
            comment = null;
            return pending;
        }

        /**
         * The name becomes a single key, so a dotted name such as "a.b" stays one entry in the
         * current section here, unlike NeoForge, whose builder splits a dotted path into nested
         * sections.
         */
        private List<String> pathOf(String name) {
            List<String> full = new ArrayList<>(path);
            full.add(name);
            return List.copyOf(full);
        }
    }

    /**
     * A typed entry. get() reads the loaded config each time, falling back to the default when the
     * entry is missing or not valid for this value; it throws before the config is loaded.
     */
    public abstract static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private ModConfigSpec spec;
        private String comment;

        ConfigValue(List<String> path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
        }

        @Override
        public T get() {
            // The raw entry is looked up and converted again on every call, whereas NeoForge keeps
            // the value cached until the config is reloaded or the value is set.
            T value = fromRaw(requireSpec().requireLoaded().getRaw(path));
            return value != null ? value : defaultValue;
        }

        /** Changes the value in the loaded config; {@link ModConfigSpec#save()} writes it out. */
        public void set(T value) {
            Config config = requireSpec().requireLoaded();
            config.set(path, toRaw(value));
        }

        private ModConfigSpec requireSpec() {
            if (spec == null) {
                throw new IllegalStateException("Cannot get config value before spec is built");
            }
            return spec;
        }

        /** The typed value of a raw config entry, or null if it is missing or not valid. */
        abstract T fromRaw(Object raw);

        /** How a value is stored in the config. */
        Object toRaw(T value) {
            return value;
        }

        Object defaultRaw() {
            return toRaw(defaultValue);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue);
        }

        @Override
        Boolean fromRaw(Object raw) {
            return raw instanceof Boolean b ? b : null;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        Integer fromRaw(Object raw) {
            if (raw instanceof Integer || raw instanceof Long || raw instanceof Short || raw instanceof Byte) {
                long v = ((Number) raw).longValue();
                return v >= min && v <= max ? (int) v : null;
            }
            return null;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(List<String> path, double defaultValue, double min, double max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        Double fromRaw(Object raw) {
            if (raw instanceof Number n) {
                double v = n.doubleValue();
                return v >= min && v <= max ? v : null;
            }
            return null;
        }
    }

    /** Stored in the config by constant name. */
    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        private final Class<T> type;

        EnumValue(List<String> path, T defaultValue) {
            super(path, defaultValue);
            this.type = defaultValue.getDeclaringClass();
        }

        @Override
        T fromRaw(Object raw) {
            if (type.isInstance(raw)) {
                return type.cast(raw);
            }
            // Only an exact constant name matches here, while NeoForge's defineEnum without a
            // converter matches names ignoring case, so a lower-case entry gives the default in
            // this stub.
            if (raw instanceof String name) {
                for (T constant : type.getEnumConstants()) {
                    if (constant.name().equals(name)) {
                        return constant;
                    }
                }
            }
            return null;
        }

        @Override
        Object toRaw(T value) {
            return value.name();
        }
    }
}
