// Stand-in for Mojang's serialization library (DataFixerUpper), part of the project's stubs/ module.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.util.Function3;
import com.mojang.datafixers.util.Function4;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.MapLike;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * One field of a record codec (a {@link MapCodec} for the field's value), or the whole record
 * once its fields are grouped and applied. Decoding reads every field and joins all field errors.
 */
public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> codec;

    private RecordCodecBuilder(final MapCodec<F> codec) {
        this.codec = codec;
    }

    /** Makes a field read by {@code codec}; {@code getter} is for encoding and is not used. */
    public static <O, F> RecordCodecBuilder<O, F> of(final Function<O, F> getter, final MapCodec<F> codec) {
        return new RecordCodecBuilder<>(codec);
    }

    /** Builds a map codec for records of type {@code O} from their grouped fields. */
    public static <O> MapCodec<O> mapCodec(final Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        return builder.apply(new Instance<>()).codec;
    }

    /** Builds a codec for records of type {@code O} (read from a map) from their grouped fields. */
    public static <O> Codec<O> create(final Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        return mapCodec(builder).codec();
    }

    /** Joins the error messages of the failed results, one per line. */
    private static DataResult<Void> joined(final DataResult<?>... results) {
        final List<String> errors = new ArrayList<>();
        for (final DataResult<?> result : results) {
            result.ifError(error -> errors.add(error.message()));
        }
        // Messages are joined with a newline here, while DataFixerUpper joins combined error
        // messages with "; ".
        return errors.isEmpty() ? DataResult.success(null) : DataResult.error(() -> String.join("\n", errors));
    }

    /**
     * Groups the fields of a record of type {@code O}.
     */
    public static final class Instance<O> {
        private Instance() {
        }

        /** Groups two fields. */
        public <T1, T2> P2<O, T1, T2> group(final RecordCodecBuilder<O, T1> f1, final RecordCodecBuilder<O, T2> f2) {
            // Only two to four fields can be grouped here, while DataFixerUpper's Instance groups
            // from one up to sixteen.
            return new P2<>(f1, f2);
        }

        /** Groups three fields. */
        public <T1, T2, T3> P3<O, T1, T2, T3> group(final RecordCodecBuilder<O, T1> f1,
                final RecordCodecBuilder<O, T2> f2, final RecordCodecBuilder<O, T3> f3) {
            return new P3<>(f1, f2, f3);
        }

        /** Groups four fields. */
        public <T1, T2, T3, T4> P4<O, T1, T2, T3, T4> group(final RecordCodecBuilder<O, T1> f1,
                final RecordCodecBuilder<O, T2> f2, final RecordCodecBuilder<O, T3> f3,
                final RecordCodecBuilder<O, T4> f4) {
            return new P4<>(f1, f2, f3, f4);
        }
    }

    /**
     * Two grouped fields.
     */
    public static final class P2<O, T1, T2> {
        private final RecordCodecBuilder<O, T1> f1;
        private final RecordCodecBuilder<O, T2> f2;

        private P2(final RecordCodecBuilder<O, T1> f1, final RecordCodecBuilder<O, T2> f2) {
            this.f1 = f1;
            this.f2 = f2;
        }

        /** Makes the record from the decoded fields with {@code function}. */
        public RecordCodecBuilder<O, O> apply(final Instance<O> instance, final BiFunction<T1, T2, O> function) {
            return new RecordCodecBuilder<>(new MapCodec<>() {
                @Override
                public <T> DataResult<O> decode(final DynamicOps<T> ops, final MapLike<T> input) {
                    final DataResult<T1> r1 = f1.codec.decode(ops, input);
                    final DataResult<T2> r2 = f2.codec.decode(ops, input);
                    return joined(r1, r2).map(ok -> function.apply(r1.getOrThrow(), r2.getOrThrow()));
                }
            });
        }
    }

    /**
     * Three grouped fields.
     */
    public static final class P3<O, T1, T2, T3> {
        private final RecordCodecBuilder<O, T1> f1;
        private final RecordCodecBuilder<O, T2> f2;
        private final RecordCodecBuilder<O, T3> f3;

        private P3(final RecordCodecBuilder<O, T1> f1, final RecordCodecBuilder<O, T2> f2,
                final RecordCodecBuilder<O, T3> f3) {
            this.f1 = f1;
            this.f2 = f2;
            this.f3 = f3;
        }

        /** Makes the record from the decoded fields with {@code function}. */
        public RecordCodecBuilder<O, O> apply(final Instance<O> instance, final Function3<T1, T2, T3, O> function) {
            return new RecordCodecBuilder<>(new MapCodec<>() {
                @Override
                public <T> DataResult<O> decode(final DynamicOps<T> ops, final MapLike<T> input) {
                    final DataResult<T1> r1 = f1.codec.decode(ops, input);
                    final DataResult<T2> r2 = f2.codec.decode(ops, input);
                    final DataResult<T3> r3 = f3.codec.decode(ops, input);
                    return joined(r1, r2, r3)
                            .map(ok -> function.apply(r1.getOrThrow(), r2.getOrThrow(), r3.getOrThrow()));
                }
            });
        }
    }

    /**
     * Four grouped fields.
     */
    public static final class P4<O, T1, T2, T3, T4> {
        private final RecordCodecBuilder<O, T1> f1;
        private final RecordCodecBuilder<O, T2> f2;
        private final RecordCodecBuilder<O, T3> f3;
        private final RecordCodecBuilder<O, T4> f4;

        private P4(final RecordCodecBuilder<O, T1> f1, final RecordCodecBuilder<O, T2> f2,
                final RecordCodecBuilder<O, T3> f3, final RecordCodecBuilder<O, T4> f4) {
            this.f1 = f1;
            this.f2 = f2;
            this.f3 = f3;
            this.f4 = f4;
        }

        /** Makes the record from the decoded fields with {@code function}. */
        public RecordCodecBuilder<O, O> apply(final Instance<O> instance,
                final Function4<T1, T2, T3, T4, O> function) {
            return new RecordCodecBuilder<>(new MapCodec<>() {
                @Override
                public <T> DataResult<O> decode(final DynamicOps<T> ops, final MapLike<T> input) {
                    final DataResult<T1> r1 = f1.codec.decode(ops, input);
                    final DataResult<T2> r2 = f2.codec.decode(ops, input);
                    final DataResult<T3> r3 = f3.codec.decode(ops, input);
                    final DataResult<T4> r4 = f4.codec.decode(ops, input);
                    return joined(r1, r2, r3, r4).map(ok -> function.apply(
                            r1.getOrThrow(), r2.getOrThrow(), r3.getOrThrow(), r4.getOrThrow()));
                }
            });
        }
    }
}
