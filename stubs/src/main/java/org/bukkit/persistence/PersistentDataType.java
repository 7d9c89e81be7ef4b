// Stand-in for the Bukkit API: PersistentDataType, for the AxoMobs stand-in server.
package org.bukkit.persistence;

import java.util.function.Function;

public interface PersistentDataType<P, C> {

    PersistentDataType<Integer, Integer> INTEGER = new Simple<>(Integer.class, Integer.class, v -> v, v -> v);
    PersistentDataType<String, String> STRING = new Simple<>(String.class, String.class, v -> v, v -> v);
    /** Stored as a byte, 1 for true. */
    PersistentDataType<Byte, Boolean> BOOLEAN = new Simple<>(Byte.class, Boolean.class,
            v -> (byte) (v ? 1 : 0), v -> v != 0);

    Class<P> getPrimitiveType();

    Class<C> getComplexType();

    P toPrimitive(C complex);

    C fromPrimitive(P primitive);

    /** A type given by its two classes and the two conversions. */
    record Simple<P, C>(Class<P> primitive, Class<C> complex, Function<C, P> to, Function<P, C> from)
            implements PersistentDataType<P, C> {

        @Override
        public Class<P> getPrimitiveType() { return primitive; }

        @Override
        public Class<C> getComplexType() { return complex; }

        @Override
        public P toPrimitive(C value) { return to.apply(value); }

        @Override
        public C fromPrimitive(P value) { return from.apply(value); }
    }
}
