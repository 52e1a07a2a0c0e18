/*
 * Matches a shapeless recipe by counting how often each distinct ingredient appears. It compares
 * the multiset of those counts with the pattern's count-to-tokens multimap. Tokens that share a
 * count are each bound to the whole set of ingredients having that count. The mapping's reduce
 * then applies the id-substring filters before the output token is accepted. As in the shaped
 * variant, ids of recipes matched under ALWAYS removal pile up in idsToAlwaysRemove for
 * streamIdsToAlwaysRemove.
 */
package net.braberex.recipe_reshaper.reshaper.pattern.source;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multiset;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.class_1856;
import net.minecraft.class_1860;
import net.minecraft.class_1867;
import net.minecraft.class_2960;
import net.minecraft.class_8786;
import net.braberex.recipe_reshaper.mixin.accessor.ShapelessRecipeAccessor;
import net.braberex.recipe_reshaper.reshaper.mapping.UnorderedMapping;
import net.braberex.recipe_reshaper.reshaper.pattern.ShapelessPattern;
import net.braberex.recipe_reshaper.util.IngredientSet;
import net.braberex.recipe_reshaper.util.IngredientUtil;

public final class ShapelessSourcePattern extends ShapelessPattern implements SourcePattern {
    /**
     * How many tokens carry each count. For example, countPattern {1:[A,B], 2:[C]} gives {1 twice,
     * 2 once}.
     */
    private final Multiset<Integer> countOccurrences;
    private final ImmutableMap<Character, Pair<String, Boolean>> idSubstrings;
    private final RemovalBehavior removalBehavior;
    private final List<class_2960> idsToAlwaysRemove;

    private ShapelessSourcePattern(
        ImmutableMultimap<Integer, Character> countPattern,
        Character outputToken, int outputCount, RemovalBehavior removalBehavior,
        ImmutableMap<Character, class_1856> commonIngredients,
        ImmutableMap<Character, Pair<String, Boolean>> idSubstrings
    ) {
        super(countPattern, outputToken, outputCount, commonIngredients);
        // Multimap keys() repeats a key once per value, so every token contributes one occurrence
        // of its count.
        this.countOccurrences = this.countOccurrences(countPattern.keys());
        this.idSubstrings = idSubstrings;
        this.removalBehavior = removalBehavior;
        this.idsToAlwaysRemove = new LinkedList<>();
    }

    /**
     * Counts each integer once per appearance. For example, [1,1,2] becomes {1:2, 2:1}.
     */
    private Multiset<Integer> countOccurrences(Collection<Integer> integers) {
        Multiset<Integer> countOccurrences = HashMultiset.create();
        for (Integer integer : integers) {
            countOccurrences.add(integer, 1);
        }
        return countOccurrences;
    }

    @Override
    public ImmutableMap<Character, Pair<String, Boolean>> getIdSubstrings() {
        return this.idSubstrings;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public Optional<UnorderedMapping> generateIngredientMapping(
        class_8786<? extends class_1860<?>> recipe,
        ImmutableSet<Character> tokens
    ) {
        if (recipe.comp_1933() instanceof class_1867 shapelessRecipe) {
            // A positive outputCount requires an exact result count. Zero or less accepts any
            // count.
            if (this.outputCount > 0 && ((ShapelessRecipeAccessor) shapelessRecipe)
                .recipe_reshaper$getResult().method_7947() != this.outputCount) {
                return Optional.empty();
            }

            // For example, pattern counts {1,1,2} sum to 4, so only a recipe with exactly four
            // ingredients can pass the check below.
            List<class_1856> ingredients = ((ShapelessRecipeAccessor) shapelessRecipe).recipe_reshaper$getIngredients();
            // Each token stands for as many ingredients as its count, so the counts add up to the
            // pattern's length.
            if (this.countOccurrences.stream().mapToInt(Integer::intValue).sum() != ingredients.size()) {
                return Optional.empty();
            }

            // Groups equal ingredients using class_1856 equality. For example, [x,x,y,z] yields
            // x:2, y:1, z:1, and the count-of-counts {1:2, 2:1} matches a pattern with A:1, B:1,
            // C:2.
            Multiset<class_1856> ingredientCounts = HashMultiset.create(ingredients);
            Multiset<Integer> ingredientCountOccurrences = this.countOccurrences(ingredientCounts.entrySet().stream()
                .map(Multiset.Entry::getCount).toList());
            if (!ingredientCountOccurrences.equals(this.countOccurrences)) {
                return Optional.empty();
            }

            // Inverts the counts into count to ingredients. For the example above, 1 maps to {y,z}
            // and 2 maps to {x}.
            Multimap<Integer, class_1856> multimap = HashMultimap.create();
            for (Multiset.Entry<class_1856> entry : ingredientCounts.entrySet()) {
                multimap.put(entry.getCount(), entry.getElement());
            }

            class_2960 recipeId = recipe.comp_1932().method_29177();
            UnorderedMapping unorderedMapping;
            // Only NORMAL hands the recipe id to the mapping. NEVER and ALWAYS omit it.
            if (this.removalBehavior() == RemovalBehavior.NORMAL) {
                unorderedMapping = new UnorderedMapping(tokens, recipeId);
            } else {
                unorderedMapping = new UnorderedMapping(tokens);
            }
            for (Integer count : this.countPattern.keySet()) {
                ImmutableCollection<Character> tokensWithCount = this.countPattern.get(count);
                Collection<class_1856> matchingIngredients = multimap.get(count);
                // Every token with the same count receives the same candidate set, so which
                // ingredient belongs to which token stays open here. A common token only needs one
                // equivalent ingredient in its set, and unlike the shaped variant it is still put
                // into the mapping.
                for (Character token : tokensWithCount) {
                    if (this.commonIngredients.containsKey(token)) {
                        class_1856 commonIngredient = this.commonIngredients.get(token);
                        if (matchingIngredients.stream().noneMatch(
                            ingredient -> IngredientUtil.areEquivalent(ingredient, commonIngredient))) {
                            return Optional.empty();
                        }
                    }

                    if (!unorderedMapping.put(token, new IngredientSet(matchingIngredients))) {
                        return Optional.empty();
                    }
                }
            }

            if (!unorderedMapping.put(this.outputToken,
                new IngredientSet(class_1856.method_8101(((ShapelessRecipeAccessor)
                    shapelessRecipe).recipe_reshaper$getResult().method_7909())))
            ) {
                return Optional.empty();
            }

            // Substring filters are applied here through reduce on the whole mapping rather than
            // per slot. A false result rejects the recipe.
            if (!unorderedMapping.reduce(this.getIdSubstrings())) {
                return Optional.empty();
            }

            // Recorded only after the mapping has been fully built and reduced.
            if (this.removalBehavior() == RemovalBehavior.ALWAYS) {
                this.idsToAlwaysRemove.add(recipeId);
            }
            return Optional.of(unorderedMapping);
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

    public record Data(
        ShapelessPattern.Data shapeless, SourcePattern.Data source
    ) implements Assembler {
        public static final MapCodec<Data> CODEC = Codec.mapPair(
            ShapelessPattern.Data.codecOf(SourcePattern.Data.COMMON_CODEC),
            SourcePattern.Data.CODEC
        ).xmap(
            shapelessAndSource -> new Data(shapelessAndSource.getFirst(), shapelessAndSource.getSecond()),
            shapelessSource -> new Pair<>(shapelessSource.shapeless, shapelessSource.source)
        );

        @Override
        public DataResult<ShapelessSourcePattern> assemble(
            final Set<Character> tokenSet,
            final ImmutableMap<Character, class_1856> commonIngredients,
            final ImmutableMap<Character, Pair<String, Boolean>> idSubstringsByToken
        ) {
            // An error from createCountPattern passes through map unchanged, and no pattern is
            // built.
            return this.shapeless.createCountPattern(tokenSet, true).map(countPattern ->
                new ShapelessSourcePattern(
                    countPattern, this.shapeless.common().outputToken(),
                    this.shapeless.common().outputCount(), this.source.removalBehavior(),
                    commonIngredients, idSubstringsByToken
                )
            );
        }
    }
}
