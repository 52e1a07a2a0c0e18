/*
 * Tests a class_1860 against a fixed shaped layout and, on a match, records in an OrderedMapping
 * which ingredient each token stood for. generateIngredientMap rejects anything that is not a
 * class_1869, has the wrong output count, or has different dimensions. It then walks the pattern
 * cells alongside the ingredient list. Tokens in commonIngredients must match exactly, and every
 * other token must pass agreesWithSubstrings and map successfully. The output token is mapped
 * last. Under RemovalBehavior.ALWAYS each matched id is appended to idsToAlwaysRemove, which grows
 * across calls.
 */
package net.braberex.recipe_reshaper.reshapers.recipe_pattern;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_1799;
import net.minecraft.class_1856;
import net.minecraft.class_1860;
import net.minecraft.class_1869;
import net.minecraft.class_2371;
import net.minecraft.class_2960;
import net.minecraft.class_3545;
import net.minecraft.class_5455;
import net.minecraft.class_9695;
import net.braberex.recipe_reshaper.reshapers.mapping.OrderedMapping;
import net.braberex.recipe_reshaper.reshapers.recipe_pattern.base_pattern.ShapedPattern;
import net.braberex.recipe_reshaper.reshapers.recipe_pattern.base_pattern.SourcePattern;
import net.braberex.recipe_reshaper.util.IngredientWrapper;
import net.braberex.recipe_reshaper.util.RecipeReshaperUtil;

public class ShapedSourcePattern extends ShapedPattern implements SourcePattern {
    /**
     * Decides two things: whether the mapping carries the recipe id (NORMAL), and whether matched
     * ids are recorded (ALWAYS).
     */
    private final RemovalBehavior removalBehavior;
    // ids of matched recipes, collected when removal behavior is ALWAYS
    protected final List<class_2960> idsToAlwaysRemove;
    /**
     * Returned unchanged by getIdSubstringMap.
     */
    protected final ImmutableMap<Character, class_3545<String, Boolean>> idSubstringMap;

    private ShapedSourcePattern(Character[] pattern, Character outputToken, int outputCount, int width, int height, RemovalBehavior removalBehavior, ImmutableMap<Character, class_1856> commonIngredients, ImmutableMap<Character, class_3545<String, Boolean>> idSubstringMap) {
        super(pattern, outputToken, outputCount, width, height, commonIngredients);
        this.removalBehavior = removalBehavior;
        this.idSubstringMap = idSubstringMap;
        // A mutable list that starts empty and is appended to only by generateIngredientMap.
        this.idsToAlwaysRemove = new LinkedList<>();
    }

    @Override
    public ImmutableMap<Character, class_3545<String, Boolean>> getIdSubstringMap() {
        return this.idSubstringMap;
    }

    @Override
    public Optional<OrderedMapping> generateIngredientMap(
            class_1860<? extends class_9695> recipe,
            class_2960 recipeId,
            ImmutableSet<Character> tokens,
            class_5455 registryManager
    ) {
        if (recipe instanceof class_1869 shapedRecipe) {
            final class_2371<class_1856> ingredients = shapedRecipe.method_8117();
            final class_1799 result = shapedRecipe.method_8110(registryManager);
            // A non-positive outputCount turns this check off. With outputCount 4, a result of 8
            // is rejected, while outputCount 0 accepts any count.
            if (
                    this.outputCount > 0
                            && result.method_7947() != this.outputCount
            ) return Optional.empty();

            // The dimensions must match exactly. A 2x2 pattern never matches a 3x3 class_1869, and
            // this check is what keeps pattern and ingredient lengths aligned for the loop below.
            if (shapedRecipe.method_8150() != this.width || shapedRecipe.method_8158() != this.height)
                return Optional.empty();

            // Only NORMAL builds the mapping with recipeId.
            final OrderedMapping ingredientMapping = this.removalBehavior() == RemovalBehavior.NORMAL
                    ? new OrderedMapping(tokens, recipeId)
                    : new OrderedMapping(tokens);

            // Index i addresses the same cell in both pattern and ingredients.
            for (int i = 0; i < pattern.length; i++) {
                final class_1856 ingredient = ingredients.get(i);
                final char token = pattern[i];

                // A common token is only checked for equality and is never added to the mapping.
                if (this.commonIngredients.containsKey(token)) {
                    if (!RecipeReshaperUtil.sameIngredients(
                            ingredient,
                            this.commonIngredients.get(token)
                    )) {
                        return Optional.empty();
                    }
                } else {
                    if (
                            !agreesWithSubstrings(
                                    token,
                                    ingredient
                            )
                    ) return Optional.empty();

                    // A false return from map rejects the recipe, so one token cannot end up with
                    // conflicting ingredients in a match.
                    if (!ingredientMapping.map(token, new IngredientWrapper(ingredient))) return Optional.empty();
                }
            }

            // The result is copied at count 1 through method_46651, so the output ingredient
            // ignores the stack size already checked above.
            if (
                    !ingredientMapping.map(
                            this.outputToken,
                            new IngredientWrapper(class_1856.method_8101(result.method_46651(1)))
                    )
            ) return Optional.empty();

            // The id is recorded only after every check has passed, so rejected recipes never
            // enter the list.
            if (this.removalBehavior() == RemovalBehavior.ALWAYS) {
                this.idsToAlwaysRemove.add(recipeId);
            }

            return Optional.of(ingredientMapping);
        }

        return Optional.empty();
    }

    @Override
    public List<class_2960> getIdsToAlwaysRemove() {
        // Returns a copy, so callers see a snapshot and cannot change the internal list.
        return List.copyOf(this.idsToAlwaysRemove);
    }

    @Override
    public RemovalBehavior removalBehavior() {
        return this.removalBehavior;
    }

    public static class Assembler extends ShapedPattern.Assembler implements SourcePattern.Assembler {
        private final RemovalBehavior removalBehavior;
        private final int outputCount;

        public Assembler(List<String> pattern, char outputToken, int outputCount, RemovalBehavior removalBehavior) {
            super(pattern, outputToken, outputCount);
            this.removalBehavior = removalBehavior;
            this.outputCount = outputCount;
        }

        @Override
        public ShapedSourcePattern assemble(Set<Character> tokenSet, ImmutableMap<Character, class_1856> commonIngredients, ImmutableMap<Character, class_3545<String, Boolean>> idSubstringMap) {
            // Passes true to makePattern, whereas the result-side assembler passes false.
            final Character[] pattern = makePattern(tokenSet, true);
            return new ShapedSourcePattern(pattern, outputToken, outputCount, width, height, removalBehavior, commonIngredients, idSubstringMap);
        }
    }
}
