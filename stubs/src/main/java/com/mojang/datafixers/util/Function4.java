// Stand-in for Mojang's serialization library (DataFixerUpper), part of the project's stubs/ module.
package com.mojang.datafixers.util;

/**
 * A function of four arguments.
 */
@FunctionalInterface
public interface Function4<T1, T2, T3, T4, R> {
    /** Applies the function. */
    R apply(T1 t1, T2 t2, T3 t3, T4 t4);
}
