/*
 * Matches a shaped recipe against a flat grid of character tokens and, on success, builds an
 * OrderedMapping that binds each non-common token to the ingredient in the same slot, and binds
 * the output token to the result item. Data decodes a shaped part and a source part, then assemble
 * turns them into a pattern through createFlatPattern. Each instance keeps its own
 * idsToAlwaysRemove list. generateIngredientMapping appends to that list under ALWAYS removal, and
 * streamIdsToAlwaysRemove reads it, so what it streams depends on which recipes were matched
 * before.
 */
package net.braberex.recipe_reshaper.reshaper.pattern.source;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.class_1856;
import net.minecraft.class_1860;
import net.minecraft.class_1869;
import net.minecraft.class_2960;
import net.minecraft.class_8786;
import net.braberex.recipe_reshaper.mixin.accessor.ShapedRecipeAccessor;
import net.braberex.recipe_reshaper.reshaper.mapping.OrderedMapping;
import net.braberex.recipe_reshaper.reshaper.pattern.ShapedPattern;
import net.braberex.recipe_reshaper.util.IngredientUtil;
import net.braberex.recipe_reshaper.util.IngredientWrapper;

public final class ShapedSourcePattern extends ShapedPattern implements SourcePattern {
    /**
     * Per token, a substring and a negate flag. substringsAllow consults these only for tokens
     * that have no common ingredient.
     */
    private final ImmutableMap<Character, Pair<String, Boolean>> idSubstrings;
    private final RemovalBehavior removalBehavior;
    /**
     * Ids of recipes matched while removal behavior is ALWAYS. The shown code only appends to this
     * list, after a match fully succeeds.
     */
    private final List<class_2960> idsToAlwaysRemove;

    @SuppressWarnings("SameParameterValue")
    private ShapedSourcePattern(Character[] pattern, Character outputToken,
        int outputCount, int width, int height, RemovalBehavior removalBehavior,
        ImmutableMap<Character, class_1856> commonIngredients,
        ImmutableMap<Character, Pair<String, Boolean>> idSubstrings
    ) {
        super(pattern, outputToken, outputCount, width, height, commonIngredients);

        this.removalBehavior = removalBehavior;
        this.idSubstrings = idSubstrings;
        // Starts empty for each pattern instance and grows across calls to
        // generateIngredientMapping.
        this.idsToAlwaysRemove = new LinkedList<>();
    }

    @Override
    public ImmutableMap<Character, Pair<String, Boolean>> getIdSubstrings() {
        return this.idSubstrings;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public Optional<OrderedMapping> generateIngredientMapping(
        class_8786<? extends class_1860<?>> recipe,
        ImmutableSet<Character> tokens
    ) {
        // All four checks must hold before any slot is read. An outputCount of 0 or less skips the
        // count check, so 0 accepts any result count. Otherwise the result's method_7947 value
        // must equal outputCount exactly. method_8150 and method_8158 must equal width and height.
        if (recipe.comp_1933() instanceof class_1869 shapedRecipe
            && (this.outputCount <= 0 || ((ShapedRecipeAccessor) shapedRecipe).recipe_reshaper$getResult().method_7947() == this.outputCount)
            && shapedRecipe.method_8150() == this.width
            && shapedRecipe.method_8158() == this.height
        ) {
            final class_2960 recipeId = recipe.comp_1932().method_29177();
            final OrderedMapping ingredientMapping;
            // Only NORMAL hands the recipe id to the mapping. NEVER and ALWAYS build it from the
            // tokens alone.
            if (this.removalBehavior() == RemovalBehavior.NORMAL) {
                ingredientMapping = new OrderedMapping(tokens, recipeId);
            } else {
                ingredientMapping = new OrderedMapping(tokens);
            }

            // Read by the same index i as this.pattern, so slot i of the recipe lines up with
            // token i of the flattened grid.
            final List<Optional<class_1856>> ingredients = shapedRecipe.method_61693();
            for (int i = 0; i < this.pattern.length; ++i) {
                final Optional<class_1856> optIngredient = ingredients.get(i);
                final char token = this.pattern[i];

                final boolean emptyIngredient = optIngredient.isEmpty();
                final boolean emptyToken = token == ' ';

                // A blank token must sit on an empty slot, and a non-blank token must sit on a
                // filled one. For example, token 'A' over an empty slot rejects the whole recipe.
                if (emptyIngredient != emptyToken) return Optional.empty();

                if (!emptyIngredient) {
                    final class_1856 ingredient = optIngredient.orElseThrow();
                    // Common tokens only have to be equivalent to their fixed ingredient and are
                    // never put into the mapping. Other tokens must pass the substring filter, and
                    // a false return from put rejects the recipe.
                    if (this.commonIngredients.containsKey(token)) {
                        if (!IngredientUtil.areEquivalent(
                            ingredient, this.commonIngredients.get(token)
                        )) return Optional.empty();
                    } else {
                        if (!this.substringsAllow(token, ingredient)) return Optional.empty();
                        if (!ingredientMapping.put(
                            token, new IngredientWrapper(ingredient)
                        )) return Optional.empty();
                    }
                }
            }

            // The output token is bound to an ingredient built with class_1856.method_8101 from
            // the result's method_7909 value. A failed put here also rejects the match.
            if (!ingredientMapping.put(this.outputToken, new IngredientWrapper(
                class_1856.method_8101((
                    (ShapedRecipeAccessor) shapedRecipe).recipe_reshaper$getResult().method_7909()
                )))
            ) {
                return Optional.empty();
            }

            // Recorded only after every slot and the output have been mapped, so a rejected recipe
            // is never added.
            if (this.removalBehavior() == RemovalBehavior.ALWAYS) {
                this.idsToAlwaysRemove.add(recipeId);
            }
            return Optional.of(ingredientMapping);

        }
        return Optional.empty();
    }

    @Override
    public Stream<class_2960> streamIdsToAlwaysRemove() {
        return this.idsToAlwaysRemove.stream();
    }

    @Override
    public RemovalBehavior removalBehavior() {
        return this.removalBehavior;
    }

    public record Data(ShapedPattern.Data shaped, SourcePattern.Data source) implements Assembler {
        public static final MapCodec<ShapedSourcePattern.Data> CODEC = Codec.mapPair(
            ShapedPattern.Data.codecOf(SourcePattern.Data.COMMON_CODEC),
            SourcePattern.Data.CODEC
        ).xmap(shapedAndSource -> new ShapedSourcePattern.Data(
            shapedAndSource.getFirst(), shapedAndSource.getSecond()
        ), shapedSource -> new Pair<>(shapedSource.shaped, shapedSource.source));

        @Override
        public DataResult<SourcePattern> assemble(
            final Set<Character> tokenSet,
            final ImmutableMap<Character, class_1856> commonIngredients,
            final ImmutableMap<Character, Pair<String, Boolean>> idSubstringsByToken
        ) {
            // An error from createFlatPattern passes through map unchanged, and no pattern is
            // built.
            return this.shaped.createFlatPattern(tokenSet, true).map(flatPattern ->
                new ShapedSourcePattern(
                    flatPattern, this.shaped.common().outputToken(),
                    this.shaped.common().outputCount(), this.shaped.width(), this.shaped.height(),
                    this.source.removalBehavior(), commonIngredients, idSubstringsByToken
                )
            );
        }
    }
}
