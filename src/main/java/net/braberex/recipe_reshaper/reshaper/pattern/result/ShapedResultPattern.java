/*
 * Shaped variant of ResultPattern: a fixed grid of tokens whose resolved ingredients become a
 * shaped recipe. Data decodes the grid and result settings, and assemble builds the instance
 * through the private constructor. tryGenerateRecipe then resolves every grid cell, passes the
 * ingredient list to the ResultPattern default through a factory lambda, and supplies a dump of
 * the grid and its key for error logs.
 */
package net.braberex.recipe_reshaper.reshaper.pattern.result;

import com.google.common.collect.ImmutableMap;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_1856;
import net.minecraft.class_1869;
import net.minecraft.class_2960;
import net.minecraft.class_7710;
import net.minecraft.class_8786;
import net.minecraft.class_8957;
import net.braberex.recipe_reshaper.RecipeReshaper;
import net.braberex.recipe_reshaper.mixin.accessor.ShapedRecipeAccessor;
import net.braberex.recipe_reshaper.reshaper.mapping.IngredientMapping;
import net.braberex.recipe_reshaper.reshaper.pattern.ShapedPattern;
import net.braberex.recipe_reshaper.util.StringUtil;

import org.jetbrains.annotations.Nullable;

/**
 * Stores only the result settings; the flat pattern, dimensions, output token, count and common
 * ingredients are held by ShapedPattern.
 */
public final class ShapedResultPattern extends ShapedPattern implements ResultPattern<class_1869> {
    private final String idSuffix;
    /**
     * Null when the configuration has no group; getGroup wraps it so the caller falls back to the
     * output id path.
     */
    @Nullable private final String group;
    private final class_7710 category;

    private ShapedResultPattern(
            final Character[] flatPattern,
            final int width,
            final int height,
            final Character outputToken,
            final int outputCount,
            final ImmutableMap<Character, class_1856> commonIngredients,
            final String idSuffix,
            @Nullable final String group,
            final class_7710 category
    ) {
        super(flatPattern, outputToken, outputCount, width, height, commonIngredients);
        this.idSuffix = idSuffix;
        this.group = group;
        this.category = category;
    }

    @Override
    public String getIdSuffix() {
        return idSuffix;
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

    /**
     * Builds shaped_<a>x<b>_<inputs>_<suffix> from recipe.method_8150(), recipe.method_8158(),
     * StringUtil.idPathOf over recipe.method_61693(), and toDescriptiveIdSuffix of the result read
     * through ShapedRecipeAccessor.
     */
    @Override
    public class_2960 getDescriptiveId(final class_1869 recipe) {
        return class_2960.method_60655(
                RecipeReshaper.NAMESPACE,
                "shaped_%sx%s_%s_%s".formatted(
                        recipe.method_8150(),
                        recipe.method_8158(),
                        StringUtil.idPathOf(recipe.method_61693().stream()),
                        ResultPattern.toDescriptiveIdSuffix(((ShapedRecipeAccessor)recipe).recipe_reshaper$getResult())
                )
        );
    }

    @Override
    public Optional<class_8786<class_1869>> tryGenerateRecipe(
            final IngredientMapping<?> ingredientMapping,
            final class_2960 reshaperId
    ) {
        // pattern is flat and row-major with width times height cells, and one entry is collected
        // per cell so the list lines up with the grid.
        final int numIngredients = pattern.length;
        final List<Optional<class_1856>> ingredients = new ArrayList<>(numIngredients);
        final var resolvedPattern = new HashMap<Character, Optional<class_1856>>();
        for (final var token : pattern) {
            final var resolvedIngredient = resolveIngredient(ingredientMapping, token);
            // Any unresolvable cell aborts the whole recipe, while cells bound to an empty slot
            // pass through as Optional.empty() entries.
            if (resolvedIngredient.isEmpty()) return Optional.empty();

            final var ingredient = resolvedIngredient.get().get();
            ingredients.add(ingredient);
            // Keyed by token, so a token used in several cells appears once in the error dump.
            resolvedPattern.put(token, ingredient);
        }

        return tryGenerateRecipe(
                ingredientMapping,
                reshaperId,
                (group, category, output) -> {
                    // Runs only after an output was chosen, using the ingredient list already
                    // built above.
                    final var recipePattern = new class_8957(width, height, ingredients, Optional.empty());
                    return new class_1869(group, category, recipePattern, output);
                },
                () -> representInput(resolvedPattern)
        );
    }

    /**
     * Dumps the grid one row per line, then one key line for each token with a present ingredient.
     * Tokens bound to empty slots are left out, and HashMap iteration decides the key order.
     */
    private CharSequence representInput(final Map<Character, Optional<class_1856>> resolvedPattern) {
        final var representation = new StringBuilder("pattern: [");
        for (int row = 0; row < height; row++) {
            representation.append(StringUtil.LINE_TAB);
            // Cell (row, col) sits at row * width + col; with width 3, row 1 col 2 is index 5.
            for (int col = 0; col < width; col++)
                representation.append(pattern[row * width + col]);
        }

        representation.append(System.lineSeparator())
                .append(']')
                .append(System.lineSeparator())
                .append("key: {");

        resolvedPattern.forEach((token, optIngredient) -> optIngredient.ifPresent(ingredient -> representation
                .append(StringUtil.LINE_TAB).append('"').append(token).append("\": ")
                .append(StringUtil.toPrintableString(ingredient))
        ));

        return representation.append(System.lineSeparator()).append("}");
    }

    /**
     * Reads the grid settings and the result settings from the same map, the grid part using the
     * shared output-count codec.
     */
    public record Data(ShapedPattern.Data shaped, ResultPattern.Data result) implements Assembler {
        public static final MapCodec<Data> CODEC = Codec.mapPair(
                ShapedPattern.Data.codecOf(ResultPattern.Data.COMMON_CODEC), ResultPattern.Data.CODEC
        ).xmap(
                shapedAndResults -> new Data(shapedAndResults.getFirst(), shapedAndResults.getSecond()),
                shapedResult -> new Pair<>(shapedResult.shaped, shapedResult.result)
        );

        @Override
        public DataResult<ShapedResultPattern> assemble(
                final Set<Character> tokenSet,
                final ImmutableMap<Character, class_1856> commonIngredients
        ) {
            // A grid that createFlatPattern rejects stays an error; a missing group becomes null
            // for the nullable field.
            return shaped.createFlatPattern(tokenSet, false)
                    .map(pattern -> new ShapedResultPattern(
                            pattern,
                            shaped.width(),
                            shaped.height(),
                            shaped.common().outputToken(),
                            shaped.common().outputCount(),
                            commonIngredients,
                            result.idSuffix(),
                            result.group().orElse(null),
                            result.category()
                    ));
        }
    }
}
