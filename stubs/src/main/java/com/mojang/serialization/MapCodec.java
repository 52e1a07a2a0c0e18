// Stand-in for Mojang's serialization library (DataFixerUpper), part of the project's stubs/ module.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;

/**
 * Decodes values of type {@code A} from the entries of a map (one or more keys of it).
 * Only decoding is done here: encoder-side arguments are accepted and not used.
 */
public abstract class MapCodec<A> {
    /** Decodes a value from {@code input}. */
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input);

    /** Converts decoded values with {@code to}. */
    public <S> MapCodec<S> xmap(final Function<? super A, ? extends S> to, final Function<? super S, ? extends A> from) {
        final MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<S> decode(final DynamicOps<T> ops, final MapLike<T> input) {
                return self.decode(ops, input).map(to);
            }
        };
    }

    /** Converts decoded values with {@code to}, which may fail. */
    public <S> MapCodec<S> flatXmap(final Function<? super A, ? extends DataResult<? extends S>> to,
            final Function<? super S, ? extends DataResult<? extends A>> from) {
        final MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<S> decode(final DynamicOps<T> ops, final MapLike<T> input) {
                return self.decode(ops, input).flatMap(value -> to.apply(value).map(Function.<S>identity()));
            }
        };
    }

    /** Returns a codec that reads a whole map with this map codec; other input is an error. */
    public Codec<A> codec() {
        final MapCodec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<A, T>> decode(final DynamicOps<T> ops, final T input) {
                return ops.getMap(input).flatMap(map -> self.decode(ops, map)).map(value -> Pair.of(value, input));
            }
        };
    }

    /** Makes this map codec a field of a record codec; {@code getter} is for encoding and is not used. */
    public <O> RecordCodecBuilder<O, A> forGetter(final Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }
}
