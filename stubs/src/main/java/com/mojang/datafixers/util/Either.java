// Stand-in for Mojang's serialization library (DataFixerUpper), part of the project's stubs/ module.
package com.mojang.datafixers.util;

import java.util.Optional;
import java.util.function.Function;

/**
 * One value of either of two types: a left or a right.
 */
public abstract class Either<L, R> {
    private Either() {
    }

    /** Makes a left value. */
    public static <L, R> Either<L, R> left(final L value) {
        return new Left<>(value);
    }

    /** Makes a right value. */
    public static <L, R> Either<L, R> right(final R value) {
        return new Right<>(value);
    }

    /** Returns the left value, or empty if this is a right. */
    public abstract Optional<L> left();

    /** Returns the right value, or empty if this is a left. */
    public abstract Optional<R> right();

    /** Applies {@code l} to a left value or {@code r} to a right value. */
    public abstract <T> T map(Function<? super L, ? extends T> l, Function<? super R, ? extends T> r);

    /** Returns the value, whichever side holds it. */
    public static <U> U unwrap(final Either<? extends U, ? extends U> either) {
        return either.map(Function.identity(), Function.identity());
    }

    /**
     * Left and Right here keep Object's equals and hashCode, unlike DataFixerUpper's Either, where
     * two lefts or rights of equal values are equal.
     */
    private static final class Left<L, R> extends Either<L, R> {
        private final L value;

        private Left(final L value) {
            this.value = value;
        }

        @Override
        public Optional<L> left() {
            return Optional.of(value);
        }

        @Override
        public Optional<R> right() {
            return Optional.empty();
        }

        @Override
        public <T> T map(final Function<? super L, ? extends T> l, final Function<? super R, ? extends T> r) {
            return l.apply(value);
        }

        @Override
        public String toString() {
            return "Left[" + value + "]";
        }
    }

    private static final class Right<L, R> extends Either<L, R> {
        private final R value;

        private Right(final R value) {
            this.value = value;
        }

        @Override
        public Optional<L> left() {
            return Optional.empty();
        }

        @Override
        public Optional<R> right() {
            return Optional.of(value);
        }

        @Override
        public <T> T map(final Function<? super L, ? extends T> l, final Function<? super R, ? extends T> r) {
            return r.apply(value);
        }

        @Override
        public String toString() {
            return "Right[" + value + "]";
        }
    }
}
