/*
 * Keeps, for each token, a set of candidate ingredients and narrows those sets down. Merging with
 * another mapping first turns an ordered mapping into one-element sets, then intersects the sets
 * token by token, and fails on any empty intersection. `reduce` filters each token's candidates by
 * its id-substring rule. Whenever a token is left with a single candidate, `propagateElimination`
 * removes that ingredient from every other token, and this can pin down further tokens. Both steps
 * change the sets in place and report false as soon as some token has no candidate left.
 */
package net.braberex.recipe_reshaper.reshaper.mapping;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.mojang.datafixers.util.Pair;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Optional;
import java.util.Queue;

import net.minecraft.class_2960;
import net.braberex.recipe_reshaper.reshaper.pattern.source.SourcePattern;
import net.braberex.recipe_reshaper.util.IngredientSet;
import net.braberex.recipe_reshaper.util.IngredientWrapper;

public final class UnorderedMapping extends IngredientMapping<IngredientSet> {
    public UnorderedMapping(ImmutableSet<Character> tokens) {
        super(tokens);
    }

    public UnorderedMapping(ImmutableSet<Character> tokens, class_2960 sourceId) {
        super(tokens, sourceId);
    }

    public UnorderedMapping(ImmutableSet<Character> tokens, Collection<class_2960> sourceIds) {
        super(tokens, sourceIds);
    }

    /**
     * Each mapped token becomes a one-element set holding its ingredient. Unmapped tokens stay
     * unmapped, and the source ids to remove are carried over.
     */
    protected UnorderedMapping(OrderedMapping orderedMapping) {
        this(orderedMapping.ingredientPossibilities.getTokens(), orderedMapping.sourcesToRemove);
        for (Character token : orderedMapping.ingredientPossibilities.getTokens()) {
            orderedMapping.ingredientPossibilities.get(token)
                    .ifPresent(ingredient -> this.ingredientPossibilities.put(token, new IngredientSet(ingredient.asIngredient())));
        }
    }

    protected UnorderedMapping(UnorderedMapping unorderedMapping) {
        super(unorderedMapping);
    }

    @Override
    protected Optional<? extends IngredientMapping<?>> tryMerge(IngredientMapping<?> other) {
        UnorderedMapping unorderedMapping;
        // An ordered mapping is first turned into an unordered one, so both sides hold sets.
        if (other instanceof OrderedMapping orderedMapping) unorderedMapping = new UnorderedMapping(orderedMapping);
        else unorderedMapping = (UnorderedMapping) other;

        return this.tryMergeImpl(unorderedMapping);
    }

    @Override
    protected Optional<IngredientSet> getImpl(char token) {
        return this.ingredientPossibilities.get(token);
    }

    @Override
    protected UnorderedMapping copy() {
        return new UnorderedMapping(this);
    }

    @Override
    protected Optional<IngredientSet> mergeIngredients(IngredientSet theseIngredients, IngredientSet otherIngredients) {
        // For example, {oak, birch} and {birch, spruce} give {birch}. {oak} and {spruce} give an
        // empty set, which becomes `Optional.empty()` and blocks the merge.
        IngredientSet intersection = theseIngredients.getIntersection(otherIngredients);
        return intersection.isEmpty() ? Optional.empty() : Optional.of(intersection);
    }


    /**
     * Returns true only if every token checked keeps at least one candidate. It stops at the first
     * token that fails, leaving later tokens unfiltered.
     */
    public boolean reduce(ImmutableMap<Character, Pair<String, Boolean>> idSubstringMap) {
        for (Character token : this.ingredientPossibilities.getTokens()) {
            Pair<String, Boolean> substringAndNegate = idSubstringMap.get(token);
            // Tokens without a substring rule are neither filtered nor used to start propagation
            // here.
            if (substringAndNegate == null) continue;

            String substring = substringAndNegate.getFirst();
            boolean negate = substringAndNegate.getSecond();

            IngredientSet ingredientSet = this.ingredientPossibilities.get(token).orElse(null);
            if (ingredientSet == null) continue;

            Iterator<IngredientWrapper> ingredientItr = ingredientSet.iterator();
            while (ingredientItr.hasNext()) {
                IngredientWrapper ingredient = ingredientItr.next();
                // An ingredient is removed when the test result equals `negate`. With ("log",
                // false), an ingredient whose id lacks "log" gives false == false and is dropped.
                // With ("log", true), one containing "log" is dropped.
                if (SourcePattern.ingredientContainsSubstring(ingredient.asIngredient(), substring) == negate) {
                    ingredientItr.remove();
                }
            }

            if (ingredientSet.isEmpty()) return false;

            // Propagation runs only when getSingleIngredient yields a value. Otherwise the
            // token counts as fine. The flag is true when propagation emptied some set.
            boolean propagationEliminatedAnIngredient = !ingredientSet.getSingleIngredient().map(singleIngredient -> {
                return this.propagateElimination(singleIngredient, token);
            }).orElse(true);
            if (propagationEliminatedAnIngredient) {
                return false;
            }
        }

        return true;
    }

    /**
     * Works breadth-first through a queue of tokens whose ingredient is settled. Example: A={oak},
     * B={oak, birch}, C={birch, spruce}. Taking oak out of B leaves {birch}, which is queued.
     * Taking birch out of C leaves {spruce}, which is queued too, and the result is true. If B
     * were {oak}, it would become empty and the method would return false. Sets only shrink, and
     * only a shrink can queue an entry, so the loop ends.
     */
    protected boolean propagateElimination(IngredientWrapper wrappedIngredient, Character determinedToken) {
        Queue<MappedIngredient> determinedIngredients = new LinkedList<>();
        determinedIngredients.add(new MappedIngredient(determinedToken, wrappedIngredient));

        while (!determinedIngredients.isEmpty()) {
            MappedIngredient mappedIngredient = determinedIngredients.remove();
            for (Character token : this.ingredientPossibilities.getTokens()) {
                // The settled token keeps its own ingredient. Only the other tokens lose it.
                if (token == mappedIngredient.token) continue;
                IngredientSet ingredientSet = this.ingredientPossibilities.get(token).orElse(null);
                if (ingredientSet == null) continue;

                // `remove` reports whether the set changed, so only sets that actually shrank are
                // checked for emptiness or a new single candidate.
                if (ingredientSet.remove(mappedIngredient.ingredient)) {
                    if (ingredientSet.isEmpty()) return false;

                    ingredientSet.getSingleIngredient()
                            .ifPresent(singleIngredient -> determinedIngredients.add(new MappedIngredient(token, singleIngredient)));
                }
            }
        }

        return true;
    }

    private record MappedIngredient(char token, IngredientWrapper ingredient) {
    }
}
