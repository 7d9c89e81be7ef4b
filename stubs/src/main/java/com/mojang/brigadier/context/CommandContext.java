// Stand-in for Brigadier: CommandContext, for the AxoMobs stand-in server.
package com.mojang.brigadier.context;

import java.util.Map;

public class CommandContext<S> {

    private final S source;
    private final String input;
    private final Map<String, Object> arguments;

    public CommandContext(S source, String input, Map<String, Object> arguments) {
        this.source = source;
        this.input = input;
        this.arguments = arguments;
    }

    public S getSource() {
        return source;
    }

    /** The parsed value of the named argument; IllegalArgumentException when absent or of another class. */
    public <V> V getArgument(String name, Class<V> clazz) {
        Object value = arguments.get(name);
        if (value == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        // Only int is mapped to its wrapper here, unlike Brigadier, which maps every primitive
        // class.
        if (clazz == int.class) clazz = cast(Integer.class);
        if (!clazz.isInstance(value)) {
            throw new IllegalArgumentException("Argument '" + name + "' is defined as " + value.getClass().getSimpleName()
                    + ", not " + clazz);
        }
        return clazz.cast(value);
    }

    @SuppressWarnings("unchecked")
    private static <V> Class<V> cast(Class<?> clazz) {
        return (Class<V>) clazz;
    }
}
