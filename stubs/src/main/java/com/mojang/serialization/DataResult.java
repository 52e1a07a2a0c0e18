// Stand-in for Mojang's serialization library (DataFixerUpper), part of the project's stubs/ module.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/**
 * The outcome of decoding: a value, or an error message (never both).
 */
public final class DataResult<R> {
    private final R value;
    private final Error<R> error;

    private DataResult(final R value, final Error<R> error) {
        this.value = value;
        this.error = error;
    }

    /** Makes a successful result holding {@code value}. */
    public static <R> DataResult<R> success(final R value) {
        return new DataResult<>(value, null);
    }

    /** Makes a failed result with the given message. */
    public static <R> DataResult<R> error(final Supplier<String> message) {
        return new DataResult<>(null, new Error<>(message));
    }

    /** Transforms the value of a success; an error stays as it is. */
    public <T> DataResult<T> map(final Function<? super R, ? extends T> function) {
        // Unlike DataFixerUpper, an error here never holds a partial result, so map, flatMap and
        // mapError on an error pass on only its message.
        return error != null ? error(error.messageSupplier()) : success(function.apply(value));
    }

    /** Passes the value of a success to a function that may fail; an error stays as it is. */
    public <T> DataResult<T> flatMap(final Function<? super R, ? extends DataResult<T>> function) {
        return error != null ? error(error.messageSupplier()) : function.apply(value);
    }

    /** Rewrites the message of an error; a success stays as it is. */
    public DataResult<R> mapError(final UnaryOperator<String> function) {
        if (error == null) {
            return this;
        }
        final Supplier<String> message = error.messageSupplier();
        return error(() -> function.apply(message.get()));
    }

    /** Runs {@code action} on the error, if this is one; returns this result. */
    public DataResult<R> ifError(final Consumer<? super Error<R>> action) {
        if (error != null) {
            action.accept(error);
        }
        return this;
    }

    /** Runs {@code action} on the value, if this is a success; returns this result. */
    public DataResult<R> ifSuccess(final Consumer<? super R> action) {
        if (error == null) {
            action.accept(value);
        }
        return this;
    }

    /** Returns the value of a success, or empty for an error. */
    public Optional<R> result() {
        return error == null ? Optional.ofNullable(value) : Optional.empty();
    }

    /** Same as {@link #result()}: there are no partial results here. */
    public Optional<R> resultOrPartial() {
        return result();
    }

    /** Returns the value of a success; for an error, passes its message to {@code onError} and returns empty. */
    public Optional<R> resultOrPartial(final Consumer<String> onError) {
        if (error != null) {
            onError.accept(error.message());
        }
        return result();
    }

    /** Returns the error, or empty for a success. */
    public Optional<Error<R>> error() {
        return Optional.ofNullable(error);
    }

    /** Tells whether this is a success. */
    public boolean isSuccess() {
        return error == null;
    }

    /** Tells whether this is an error. */
    public boolean isError() {
        return error != null;
    }

    /** Returns the value of a success, or throws an IllegalStateException with the error message. */
    public R getOrThrow() {
        if (error != null) {
            throw new IllegalStateException(error.message());
        }
        return value;
    }

    @Override
    public String toString() {
        return error != null ? "DataResult.Error[" + error.message() + "]" : "DataResult.Success[" + value + "]";
    }

    /**
     * The error of a failed result, its message computed when asked for.
     */
    public record Error<R>(Supplier<String> messageSupplier) {
        /** Returns the error message. */
        public String message() {
            return messageSupplier.get();
        }
    }
}
