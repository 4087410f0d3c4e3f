// Stand-in for Mojang's brigadier's com.mojang.brigadier.context.CommandContext (the host is not served by any registry): only what the mod uses.
package com.mojang.brigadier.context;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.Command;

/** The source running a command and the arguments parsed so far, by name. */
public class CommandContext<S> {
    private static final Map<Class<?>, Class<?>> PRIMITIVE_TO_WRAPPER = Map.of(
            boolean.class, Boolean.class, byte.class, Byte.class, short.class, Short.class,
            char.class, Character.class, int.class, Integer.class, long.class, Long.class,
            float.class, Float.class, double.class, Double.class);

    private final S source;
    private final Map<String, Object> arguments;
    private Command<S> command;

    public CommandContext(S source) {
        this(source, new LinkedHashMap<>(), null);
    }

    private CommandContext(S source, Map<String, Object> arguments, Command<S> command) {
        this.source = source;
        this.arguments = arguments;
        this.command = command;
    }

    public S getSource() {
        return source;
    }

    public Command<S> getCommand() {
        return command;
    }

    public void withCommand(Command<S> command) {
        this.command = command;
    }

    public void withArgument(String name, Object value) {
        arguments.put(name, value);
    }

    /** The parsed value of the named argument; primitive classes match their wrapper. */
    @SuppressWarnings("unchecked")
    public <V> V getArgument(String name, Class<V> clazz) {
        Object result = arguments.get(name);
        if (result == null) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        Class<?> wanted = PRIMITIVE_TO_WRAPPER.getOrDefault(clazz, clazz);
        if (!wanted.isAssignableFrom(result.getClass())) {
            throw new IllegalArgumentException("Argument '" + name + "' is defined as "
                    + result.getClass().getSimpleName() + ", not " + clazz);
        }
        return (V) result;
    }

    /** An independent copy, so one parse branch does not see another's arguments. */
    public CommandContext<S> copy() {
        return new CommandContext<>(source, new LinkedHashMap<>(arguments), command);
    }
}
