// Stand-in for Mojang's serialization library (DataFixerUpper), part of the project's stubs/ module.
package com.mojang.datafixers.util;

/**
 * A function of three arguments.
 */
@FunctionalInterface
public interface Function3<T1, T2, T3, R> {
    /** Applies the function. */
    R apply(T1 t1, T2 t2, T3 t3);
}
