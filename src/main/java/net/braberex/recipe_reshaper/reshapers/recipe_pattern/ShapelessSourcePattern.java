/*
 * Matches a shapeless class_1867 against a pattern that says how many times each token's
 * ingredient occurs, producing an UnorderedMapping. The comparison works on histograms: for each
 * count, the number of distinct ingredients occurring that often must equal the number of pattern
 * tokens with that count. Each token is then bound to the set of all ingredients sharing its
 * count, not to a single one. Common ingredients must be present in that set, the output token
 * maps to the result, and ret.reduce with the id substring map must succeed. Under ALWAYS removal,
 * matched ids accumulate across calls.
 */
package net.braberex.recipe_reshaper.reshapers.recipe_pattern;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multiset;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_1856;
import net.minecraft.class_1860;
import net.minecraft.class_1867;
import net.minecraft.class_2371;
import net.minecraft.class_2960;
import net.minecraft.class_3545;
import net.minecraft.class_5455;
import net.minecraft.class_9695;
import net.braberex.recipe_reshaper.reshapers.mapping.UnorderedMapping;
import net.braberex.recipe_reshaper.reshapers.recipe_pattern.base_pattern.ShapelessPattern;
import net.braberex.recipe_reshaper.reshapers.recipe_pattern.base_pattern.SourcePattern;
import net.braberex.recipe_reshaper.util.IngredientSet;
import net.braberex.recipe_reshaper.util.IngredientWrapper;
import net.braberex.recipe_reshaper.util.RecipeReshaperUtil;

public class ShapelessSourcePattern extends ShapelessPattern implements SourcePattern {
    /**
     * Counts how many tokens share each count. Tokens a×2, b×2 and c×1 give {2:2, 1:1}. Iterating
     * it repeats each count per token, so the elements sum to 5.
     */
    protected final Multiset<Integer> countOccurrences;
    protected final ImmutableMap<Character, class_3545<String, Boolean>> idSubstringMap;
    protected final RemovalBehavior removalBehavior;

    // ids of matched recipes, collected when removal behavior is ALWAYS
    protected final List<class_2960> idsToAlwaysRemove;

    public ShapelessSourcePattern(
            ImmutableMultimap<Integer, Character> countPattern,
            Character outputToken,
            int outputCount,
            RemovalBehavior removalBehavior,
            ImmutableMap<Character, class_1856> commonIngredients,
            ImmutableMap<Character, class_3545<String, Boolean>> idSubstringMap
    ) {
        super(countPattern, outputToken, outputCount, commonIngredients);
        this.countOccurrences = countOccurrences(countPattern.keys());
        this.idSubstringMap = idSubstringMap;

        this.removalBehavior = removalBehavior;
        this.idsToAlwaysRemove = new LinkedList<>();
    }

    /**
     * Adds one occurrence per element, so {2,2,1} becomes a multiset with 2 twice and 1 once.
     */
    private Multiset<Integer> countOccurrences(Collection<Integer> things) {
        Multiset<Integer> ret = HashMultiset.create();
        for (Integer thing : things) ret.add(thing, 1);
        return ret;
    }

    @Override
    public ImmutableMap<Character, class_3545<String, Boolean>> getIdSubstringMap() {
        return this.idSubstringMap;
    }

    @Override
    public Optional<UnorderedMapping> generateIngredientMap(
            class_1860<? extends class_9695> recipe,
            class_2960 recipeId,
            ImmutableSet<Character> tokens,
            class_5455 registryManager
    ) {
        if (recipe instanceof class_1867 shapelessRecipe) {
            // A non-positive outputCount disables the result-count check.
            if (
                    this.outputCount > 0
                            && shapelessRecipe.method_8110(registryManager).method_7947() != this.outputCount
            ) return Optional.empty();

            final class_2371<class_1856> ingredients = shapelessRecipe.method_8117();

            // Each token stands for as many ingredients as its count, so the counts add up to the
            // pattern's length.
            if (this.countOccurrences.stream().mapToInt(Integer::intValue).sum() != ingredients.size()) return Optional.empty();

            // Equal ingredients fall into one entry according to IngredientWrapper's equality,
            // which turns the list into per-ingredient counts.
            final Multiset<IngredientWrapper> ingredientWrappers = HashMultiset.create();
            for (final class_1856 ingredient : ingredients) {
                ingredientWrappers.add(new IngredientWrapper(ingredient));
            }

            // Ingredients X, X, Y, Y, Z give per-ingredient counts 2, 2, 1, and so the histogram
            // {2:2, 1:1}.
            final Multiset<Integer> ingredientCountOccurrences = countOccurrences(
                    ingredientWrappers.entrySet().stream().map(Multiset.Entry::getCount).toList()
            );

            // With the pattern above, X, X, X, Y, Z has the right total of 5 but the histogram
            // {3:1, 1:2}, so it is rejected here.
            if (!ingredientCountOccurrences.equals(this.countOccurrences)) return Optional.empty();

            // Groups the distinct ingredients by how often they occur, giving for example 2 → {X,
            // Y} and 1 → {Z}.
            final Multimap<Integer, class_1856> countIngredients = HashMultimap.create();
            for (final Multiset.Entry<IngredientWrapper> ingredientCountEntry : ingredientWrappers.entrySet()) {
                countIngredients.put(ingredientCountEntry.getCount(), ingredientCountEntry.getElement().getAsIngredient());
            }

            final UnorderedMapping ret;
            if (this.removalBehavior() == RemovalBehavior.NORMAL) {
                // Only NORMAL builds the mapping with recipeId.
                ret = new UnorderedMapping(tokens, recipeId);
            } else ret = new UnorderedMapping(tokens);

            // Every token with a given count receives the whole set for that count. Tokens a and b
            // both get {X, Y}, and this loop does not decide which one is which.
            for (final Integer count : this.countPattern.keySet()) {
                final ImmutableCollection<Character> tempTokens = this.countPattern.get(count);
                final Collection<class_1856> tempIngredients = countIngredients.get(count);
                for (final char token : tempTokens) {
                    // A common ingredient only has to be among the ingredients with the same
                    // count. Unlike the shaped source pattern, the token is still mapped
                    // afterwards.
                    if (
                            this.commonIngredients.containsKey(token)
                                    && tempIngredients.stream().noneMatch(
                                    ingredient -> RecipeReshaperUtil.sameIngredients(
                                            ingredient,
                                            this.commonIngredients.get(token)
                                    )
                            )
                    ) return Optional.empty();


                    if (!ret.map(token, new IngredientSet(tempIngredients))) return Optional.empty();
                }
            }

            if (
                    !ret.map(this.outputToken, new IngredientSet(class_1856.method_8101(shapelessRecipe.method_8110(registryManager))))
            ) return Optional.empty();

            // The mapping must also pass reduce against the id substring map, and a false return
            // rejects the recipe.
            if (
                    !ret.reduce(this.getIdSubstringMap())
            ) return Optional.empty();

            // The id is added only after every check has succeeded.
            if (this.removalBehavior() == RemovalBehavior.ALWAYS) {
                this.idsToAlwaysRemove.add(recipeId);
            }

            return Optional.of(ret);
        }

        return Optional.empty();
    }

    @Override
    public List<class_2960> getIdsToAlwaysRemove() {
        // Returns a copy of the accumulated ids, so the internal list stays unchanged.
        return List.copyOf(this.idsToAlwaysRemove);
    }

    @Override
    public RemovalBehavior removalBehavior() {
        return this.removalBehavior;
    }

    public static class Assembler extends ShapelessPattern.Assembler implements SourcePattern.Assembler {
        private final RemovalBehavior removalBehavior;

        /**
         * Unlike the other assemblers, it keeps no outputCount of its own and relies on the
         * superclass fields.
         */
        public Assembler(String pattern, char outputToken, int outputCount, RemovalBehavior removalBehavior) {
            super(pattern, outputToken, outputCount);
            this.removalBehavior = removalBehavior;
        }

        @Override
        public ShapelessSourcePattern assemble(Set<Character> tokenSet, ImmutableMap<Character, class_1856> commonIngredients, ImmutableMap<Character, class_3545<String, Boolean>> idSubstringMap) {
            // Passes true to createCountPattern, whereas the result side passes false.
            final ImmutableMultimap<Integer, Character> pattern = this.createCountPattern(tokenSet, true);
            return new ShapelessSourcePattern(pattern, outputToken, outputCount, removalBehavior, commonIngredients, idSubstringMap);
        }
    }
}
