// Stand-in for Mojang's serialization library (DataFixerUpper), part of the project's stubs/ module.
package com.mojang.datafixers.util;

import java.util.Objects;

/**
 * Two values held together.
 */
public class Pair<F, S> {
    private final F first;
    private final S second;

    /** Makes a pair of the two values. */
    public Pair(final F first, final S second) {
        this.first = first;
        this.second = second;
    }

    /** Makes a pair of the two values. */
    public static <F, S> Pair<F, S> of(final F first, final S second) {
        return new Pair<>(first, second);
    }

    /** Returns the first value. */
    public F getFirst() {
        return first;
    }

    /** Returns the second value. */
    public S getSecond() {
        return second;
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof Pair<?, ?> pair
                && Objects.equals(first, pair.first) && Objects.equals(second, pair.second);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second);
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
