package net.braberex.recipe_reshaper.reshaper.mapping;

import com.google.common.collect.ImmutableSet;

import java.util.Optional;

import net.minecraft.class_2960;
import net.braberex.recipe_reshaper.util.IngredientWrapper;

/**
 * Maps each token to one exact ingredient, as a shaped recipe's cells fix them. Two ingredients
 * merge only where they match the same items.
 */
public final class OrderedMapping extends IngredientMapping<IngredientWrapper> {
    public OrderedMapping(ImmutableSet<Character> tokens) {
        super(tokens);
    }

    public OrderedMapping(ImmutableSet<Character> tokens, class_2960 sourceId) {
        super(tokens, sourceId);
    }

    private OrderedMapping(OrderedMapping orderedMapping) {
        super(orderedMapping);
    }

    /**
     * Merging with an unordered mapping goes through UnorderedMapping, whose sets can hold this
     * mapping's ingredients.
     */
    @Override
    protected Optional<? extends IngredientMapping<?>> tryMerge(IngredientMapping<?> other) {
        return switch (other) {
            case OrderedMapping orderedMapping -> this.tryMergeImpl(orderedMapping);
            // This mapping is only read by the conversion. The result comes from the unordered
            // side's merge.
            case UnorderedMapping unorderedMapping -> new UnorderedMapping(this).tryMerge(unorderedMapping);
        };
    }

    @Override
    protected Optional<IngredientWrapper> getImpl(char token) {
        return this.ingredientPossibilities.get(token);
    }

    @Override
    protected OrderedMapping copy() {
        return new OrderedMapping(this);
    }

    @Override
    protected Optional<IngredientWrapper> mergeIngredients(IngredientWrapper first, IngredientWrapper second) {
        // Wrapper equality alone decides. With different values the merge fails rather than
        // picking either one.
        return first.equals(second) ? Optional.of(first) : Optional.empty();
    }
}
