// Stand-in for Mojang's serialization library (DataFixerUpper), part of the project's stubs/ module.
package com.mojang.serialization;

import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Pair;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

/**
 * Decodes values of type {@code A} from any data format that has {@link DynamicOps}.
 * Only decoding is done here: encoder-side arguments are accepted and not used.
 */
public interface Codec<A> {
    /** Decodes {@code input}; the pair holds the value and the input it was read from. */
    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    /** Decodes {@code input} into a value. */
    default <T> DataResult<A> parse(final DynamicOps<T> ops, final T input) {
        return decode(ops, input).map(Pair::getFirst);
    }

    /** Reads a string. */
    Codec<String> STRING = new Codec<>() {
        @Override
        public <T> DataResult<Pair<String, T>> decode(final DynamicOps<T> ops, final T input) {
            return ops.getStringValue(input).map(value -> Pair.of(value, input));
        }
    };

    /** Reads a boolean. */
    Codec<Boolean> BOOL = new Codec<>() {
        @Override
        public <T> DataResult<Pair<Boolean, T>> decode(final DynamicOps<T> ops, final T input) {
            return ops.getBooleanValue(input).map(value -> Pair.of(value, input));
        }
    };

    /** Reads a whole number that fits an int; fractions and larger numbers are errors. */
    Codec<Integer> INT = new Codec<>() {
        @Override
        public <T> DataResult<Pair<Integer, T>> decode(final DynamicOps<T> ops, final T input) {
            return ops.getNumberValue(input).flatMap(number -> {
                final BigDecimal decimal;
                try {
                    decimal = new BigDecimal(number.toString());
                } catch (final NumberFormatException e) {
                    return DataResult.error(() -> "Not a number: " + number);
                }
                // Unlike DataFixerUpper, whose INT takes Number.intValue() and so turns 1.5 into 1
                // and narrows too-large numbers, this stub rejects both; 2.0 still passes as 2.
                if (decimal.signum() != 0 && decimal.stripTrailingZeros().scale() > 0) {
                    return DataResult.error(() -> "Not a whole number: " + number);
                }
                try {
                    return DataResult.success(Pair.of(decimal.intValueExact(), input));
                } catch (final ArithmeticException e) {
                    return DataResult.error(() -> "Number out of int range: " + number);
                }
            });
        }
    };

    /** Converts decoded values with {@code to}. */
    default <S> Codec<S> xmap(final Function<? super A, ? extends S> to, final Function<? super S, ? extends A> from) {
        final Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<S, T>> decode(final DynamicOps<T> ops, final T input) {
                return self.decode(ops, input).map(pair -> Pair.of(to.apply(pair.getFirst()), pair.getSecond()));
            }
        };
    }

    /** Converts decoded values with {@code to}, which may fail. */
    default <S> Codec<S> comapFlatMap(final Function<? super A, ? extends DataResult<? extends S>> to,
            final Function<? super S, ? extends A> from) {
        final Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<S, T>> decode(final DynamicOps<T> ops, final T input) {
                return self.decode(ops, input).flatMap(pair -> to.apply(pair.getFirst())
                        .map(value -> Pair.<S, T>of(value, pair.getSecond())));
            }
        };
    }

    /** Converts decoded values with {@code to}, which may fail. */
    default <S> Codec<S> flatXmap(final Function<? super A, ? extends DataResult<? extends S>> to,
            final Function<? super S, ? extends DataResult<? extends A>> from) {
        return comapFlatMap(to, value -> null);
    }

    /** Checks decoded values with {@code checker}, which returns the value or an error. */
    default Codec<A> validate(final Function<A, DataResult<A>> checker) {
        return flatXmap(checker, checker);
    }

    /** Gives {@code value} whenever decoding fails. */
    default Codec<A> orElse(final A value) {
        final Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<A, T>> decode(final DynamicOps<T> ops, final T input) {
                final DataResult<Pair<A, T>> result = self.decode(ops, input);
                return result.isSuccess() ? result : DataResult.success(Pair.of(value, input));
            }
        };
    }

    /** Reads a list of values; fails if any element fails, with every element error. */
    default Codec<List<A>> listOf() {
        final Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<List<A>, T>> decode(final DynamicOps<T> ops, final T input) {
                return ops.getStream(input).flatMap(stream -> {
                    final List<T> elements = stream.toList();
                    final List<A> values = new ArrayList<>();
                    final List<String> errors = new ArrayList<>();
                    for (int i = 0; i < elements.size(); i++) {
                        final int index = i;
                        self.parse(ops, elements.get(i))
                                .ifSuccess(values::add)
                                .ifError(error -> errors.add(labelled("List element " + index, error.message())));
                    }
                    if (!errors.isEmpty()) {
                        return DataResult.error(() -> String.join("\n", errors));
                    }
                    return DataResult.success(Pair.of(Collections.unmodifiableList(values), input));
                });
            }
        };
    }

    /** Reads the value under key {@code name} of a map; a missing key is an error. */
    default MapCodec<A> fieldOf(final String name) {
        final Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(final DynamicOps<T> ops, final MapLike<T> input) {
                final T value = input.get(name);
                if (value == null) {
                    return DataResult.error(() -> "No key " + name + " in " + input);
                }
                return self.parse(ops, value).mapError(message -> labelled("Key " + name, message));
            }
        };
    }

    /** Reads the value under key {@code name} if present; a present value that fails is an error. */
    default MapCodec<Optional<A>> optionalFieldOf(final String name) {
        final Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Optional<A>> decode(final DynamicOps<T> ops, final MapLike<T> input) {
                final T value = input.get(name);
                if (value == null) {
                    return DataResult.success(Optional.empty());
                }
                return self.parse(ops, value)
                        .map(Optional::of)
                        .mapError(message -> labelled("Key " + name, message));
            }
        };
    }

    /** Reads the value under key {@code name}, or gives {@code defaultValue} if absent; a present value that fails is an error. */
    default MapCodec<A> optionalFieldOf(final String name, final A defaultValue) {
        return optionalFieldOf(name).xmap(value -> value.orElse(defaultValue), Optional::of);
    }

    /** Reads a map with keys and values of the given codecs; fails on any bad entry, with every entry error. */
    static <K, V> Codec<Map<K, V>> unboundedMap(final Codec<K> key, final Codec<V> value) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<Map<K, V>, T>> decode(final DynamicOps<T> ops, final T input) {
                return ops.getMap(input).flatMap(map -> {
                    final Map<K, V> values = new LinkedHashMap<>();
                    final List<String> errors = new ArrayList<>();
                    map.entries().forEach(entry -> {
                        final DataResult<K> k = key.parse(ops, entry.getFirst())
                                .mapError(message -> labelled("Bad key " + entry.getFirst(), message));
                        final DataResult<V> v = value.parse(ops, entry.getSecond())
                                .mapError(message -> labelled("Bad value for key " + entry.getFirst(), message));
                        k.ifError(error -> errors.add(error.message()));
                        v.ifError(error -> errors.add(error.message()));
                        if (k.isSuccess() && v.isSuccess()) {
                            if (values.containsKey(k.getOrThrow())) {
                                errors.add("Duplicate key " + entry.getFirst());
                            } else {
                                values.put(k.getOrThrow(), v.getOrThrow());
                            }
                        }
                    });
                    if (!errors.isEmpty()) {
                        return DataResult.error(() -> String.join("\n", errors));
                    }
                    return DataResult.success(Pair.of(Collections.unmodifiableMap(values), input));
                });
            }
        };
    }

    /** Reads two values from the same map; fails with both errors if either fails. */
    static <F, S> MapCodec<Pair<F, S>> mapPair(final MapCodec<F> first, final MapCodec<S> second) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Pair<F, S>> decode(final DynamicOps<T> ops, final MapLike<T> input) {
                final DataResult<F> f = first.decode(ops, input);
                final DataResult<S> s = second.decode(ops, input);
                if (f.isSuccess() && s.isSuccess()) {
                    return DataResult.success(Pair.of(f.getOrThrow(), s.getOrThrow()));
                }
                final List<String> errors = new ArrayList<>();
                f.ifError(error -> errors.add(error.message()));
                s.ifError(error -> errors.add(error.message()));
                return DataResult.error(() -> String.join("\n", errors));
            }
        };
    }

    /** Reads with {@code first} (a left) or, if that fails, with {@code second} (a right); fails naming both errors. */
    static <F, S> MapCodec<Either<F, S>> mapEither(final MapCodec<F> first, final MapCodec<S> second) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Either<F, S>> decode(final DynamicOps<T> ops, final MapLike<T> input) {
                final DataResult<F> f = first.decode(ops, input);
                if (f.isSuccess()) {
                    return DataResult.success(Either.left(f.getOrThrow()));
                }
                final DataResult<S> s = second.decode(ops, input);
                if (s.isSuccess()) {
                    return DataResult.success(Either.right(s.getOrThrow()));
                }
                return DataResult.error(() -> labelled("Matches neither of two forms",
                        labelled("first form", f.error().orElseThrow().message()) + "\n"
                                + labelled("second form", s.error().orElseThrow().message())));
            }
        };
    }

    /** Prefixes {@code message} with where it happened; a message of several lines goes indented below. */
    private static String labelled(final String where, final String message) {
        return message.contains("\n")
                ? where + ":\n  " + message.replace("\n", "\n  ")
                : where + ": " + message;
    }
}
