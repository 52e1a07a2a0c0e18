package net.braberex.recipe_reshaper.util;

import java.util.Optional;

/**
 * A value that is present but may be empty, e.g. a token deliberately mapped to an empty slot, as
 * opposed to an absent Optional for a token that cannot be resolved.
 */
public final class Emptyable<T> {
    private final Optional<T> value;

    private Emptyable(Optional<T> value) {
        this.value = value;
    }

    public static <T> Emptyable<T> empty() {
        return new Emptyable<>(Optional.empty());
    }

    public static <T> Emptyable<T> of(T value) {
        return new Emptyable<>(Optional.of(value));
    }

    /**
     * The Optional is kept as it is, so an empty Optional gives the same result as empty().
     */
    public static <T> Emptyable<T> of(Optional<T> value) {
        return new Emptyable<>(value);
    }

    public Optional<T> get() {
        return value;
    }
}
