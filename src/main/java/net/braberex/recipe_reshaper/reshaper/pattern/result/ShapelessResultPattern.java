/*
 * Shapeless variant of ResultPattern: a multimap from counts to tokens whose resolved ingredients,
 * repeated by their counts, become a shapeless recipe. Data decodes the count pattern and result
 * settings, and assemble builds the instance. tryGenerateRecipe resolves each token and expands
 * the counts into a flat ingredient list. It passes that list to the ResultPattern default through
 * a factory lambda, together with a count dump for error logs.
 */
package net.braberex.recipe_reshaper.reshaper.pattern.result;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.class_1856;
import net.minecraft.class_1867;
import net.minecraft.class_2960;
import net.minecraft.class_7710;
import net.minecraft.class_8786;
import net.braberex.recipe_reshaper.RecipeReshaper;
import net.braberex.recipe_reshaper.mixin.accessor.ShapelessRecipeAccessor;
import net.braberex.recipe_reshaper.reshaper.mapping.IngredientMapping;
import net.braberex.recipe_reshaper.reshaper.pattern.ShapelessPattern;
import net.braberex.recipe_reshaper.util.Emptyable;
import net.braberex.recipe_reshaper.util.StringUtil;

import org.jetbrains.annotations.Nullable;

public final class ShapelessResultPattern extends ShapelessPattern implements ResultPattern<class_1867> {
    private final String idSuffix;
    @Nullable private final String group;
    private final class_7710 category;

    /**
     * One line per pattern entry in the form <count>x <ingredient>, e.g. a count of 2 gives 2x
     * followed by the printable ingredient.
     */
    private static CharSequence representInput(final List<Pair<class_1856, Integer>> ingredientCounts) {
        return ingredientCounts.stream()
                .map(ingredientCount -> "%sx %s".formatted(
                        ingredientCount.getSecond(),
                        StringUtil.toPrintableString(ingredientCount.getFirst())
                ))
                .collect(Collectors.joining(System.lineSeparator()));
    }

    /**
     * Wraps each ingredient read through ShapelessRecipeAccessor in an Optional, the element type
     * getDescriptiveId passes to StringUtil.idPathOf.
     */
    private static Stream<Optional<class_1856>> streamIngredients(final class_1867 recipe) {
        return ((ShapelessRecipeAccessor)recipe).recipe_reshaper$getIngredients().stream().map(Optional::of);
    }

    public ShapelessResultPattern(
            final ImmutableMultimap<Integer, Character> countPattern,
            final Character outputToken,
            final int outputCount,
            final ImmutableMap<Character, class_1856> commonIngredients,
            final String idSuffix,
            @Nullable final String group,
            final class_7710 category
    ) {
        super(countPattern, outputToken, outputCount, commonIngredients);
        this.idSuffix = idSuffix;
        this.group = group;
        this.category = category;
    }

    @Override
    public String getIdSuffix() {
        return idSuffix;
    }

    /**
     * Builds shapeless_<inputs>_<suffix> from the recipe's ingredients and toDescriptiveIdSuffix
     * of its result, for use when the reshaped id is already taken.
     */
    @Override
    public class_2960 getDescriptiveId(final class_1867 recipe) {
        return class_2960.method_60655(
                RecipeReshaper.NAMESPACE,
                "shapeless_%s_%s".formatted(
                        StringUtil.idPathOf(streamIngredients(recipe)),
                        ResultPattern.toDescriptiveIdSuffix(((ShapelessRecipeAccessor)recipe).recipe_reshaper$getResult())
                )
        );
    }

    @Override
    public Optional<String> getGroup() {
        return Optional.ofNullable(group);
    }

    @Override
    public class_7710 getCategory() {
        return category;
    }

    @Override
    public int getOutputCount() {
        return outputCount;
    }

    @Override
    public Optional<class_8786<class_1867>> tryGenerateRecipe(
            final IngredientMapping<?> ingredientMapping,
            final class_2960 reshaperId
    ) {
        final List<Pair<class_1856, Integer>> ingredientCounts = new ArrayList<>();
        // Each multimap entry is one (count, token) pair, so a token listed under two counts is
        // resolved twice.
        for (final var countToken : countPattern.entries()) {
            final int count = countToken.getKey();
            final char token = countToken.getValue();

            // Unlike the shaped grid, a token bound to an empty slot is flattened to empty here
            // and aborts the recipe, just as an unresolvable token does.
            final var resolvedIngredient = resolveIngredient(ingredientMapping, token)
                    .map(Emptyable::get).flatMap(Function.identity());

            if (resolvedIngredient.isEmpty()) return Optional.empty();

            ingredientCounts.add(new Pair<>(resolvedIngredient.get(), count));
        }

        // Repeats each ingredient by its count in entry order: entries (2, a) and (1, b) give [A,
        // A, B], and a count of 0 adds nothing.
        List<class_1856> ingredients = ingredientCounts.stream()
                .flatMap(ingredientCount -> {
                    final var ingredient = ingredientCount.getFirst();
                    final int count = ingredientCount.getSecond();

                    return Stream.generate(() -> ingredient).limit(count);
                })
                .toList();

        // The factory only captures the expanded list and runs once an output item has been
        // chosen.
        return tryGenerateRecipe(
                ingredientMapping,
                reshaperId,
                (group, category, output) -> new class_1867(group, category, output, ingredients),
                () -> representInput(ingredientCounts)
        );
    }

    /**
     * Reads the count pattern and the result settings from the same map, the pattern part using
     * the shared output-count codec.
     */
    public record Data(ShapelessPattern.Data shapeless, ResultPattern.Data result) implements Assembler {
        public static final MapCodec<Data> CODEC = Codec.mapPair(
                ShapelessPattern.Data.codecOf(ResultPattern.Data.COMMON_CODEC), ResultPattern.Data.CODEC
        ).xmap(
                shapelessAndResult -> new Data(shapelessAndResult.getFirst(), shapelessAndResult.getSecond()),
                shapelessResult -> new Pair<>(shapelessResult.shapeless, shapelessResult.result)
        );

        @Override
        public DataResult<ShapelessResultPattern> assemble(
                final Set<Character> tokenSet,
                final ImmutableMap<Character, class_1856> commonIngredients
        ) {
            // Errors from createCountPattern pass through unchanged; a missing group becomes null
            // for the nullable field.
            return shapeless.createCountPattern(tokenSet, false)
                    .map(countPattern -> new ShapelessResultPattern(
                            countPattern,
                            shapeless.common().outputToken(),
                            shapeless.common().outputCount(),
                            commonIngredients,
                            result.idSuffix(),
                            result.group().orElse(null),
                            result.category()
                    ));
        }
    }
}
